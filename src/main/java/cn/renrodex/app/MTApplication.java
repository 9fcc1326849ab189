/*
 * Keeps the signed-in session and a few app-wide models in one application object that other code
 * reaches through getInstance. On start it runs the base setup, records itself as the instance,
 * reloads each saved field from preferences and initializes the MaiTiansResonpse model. Each
 * setter writes both the public field and its preference key, so values survive restarts, and
 * logout and setUser are built from those setters. Writing a public field directly changes only
 * memory and is lost on the next start.
 */
package cn.renrodex.app;

import cn.renrodex.api.advert.model.Adv;
import cn.renrodex.api.album.model.Images;
import cn.renrodex.api.renrodex.response.MaiTiansResonpse;
import cn.renrodex.api.user.model.Member;
import cn.renrodex.api.user.model.User;
import cn.renrodex.library.util.LoginManger;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.LogUtils;
import cn.renrodex.util.PreferencesUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.android.pushservice.PushManager;

import java.util.concurrent.ConcurrentHashMap;

public class MTApplication extends BaseApplication {

    public String mLoginKey;
    public long mUserCode;
    public String mSourceUserCode;
    public long mRenrodexId;
    public String mUserId;
    public String mChannelId;
    public String mRenrodexName;
    public int mThreeType;
    public MaiTiansResonpse mResonpse;
    public Images mImages;
    public Adv mAdv;
    public int mIsInvited;

    /**
     * Null until onCreate has run.
     */
    private static MTApplication sInstance;
    public Member mMember;
    private RequestQueue mRequestQueue;

    public static MTApplication getInstance() {
        return sInstance;
    }

    /**
     * The Volley queue is made on first use.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }
    /**
     * Held only in memory, so it starts empty at every process start. The concurrent map allows
     * access from several threads without extra locking.
     */
    public ConcurrentHashMap<Long,Integer> photolistMap= new ConcurrentHashMap<Long,Integer>();
    /*
    记录引导页是否第二次进入标识数组
     index 0 未用

     */
    public boolean[] secondIntoMark = new boolean[3];
    @Override
    public void onCreate() {
        // Base setup comes first so the image loader, HTTP clients and response cache exist before
        // the session is loaded.
        super.onCreate();
        sInstance = this;
        initModel();
        initMaiTians();
    }

    /**
     * Stops push and third-party login, then resets the ids to -1 and the strings to empty;
     * mMember and mRenrodexName are left as they were.
     */
    public void logout() {
        PushManager.stopWork(this);
        // Runs before setThreeType(-1) because it is passed the current mThreeType, which the
        // following steps overwrite.
        LoginManger.thirdLogout(this, mThreeType);
        setRenrodexId(-1);
        setLoginKey("");
        setUserCode(-1);
        setSourceUserCode("");
        setUserId("");
        setChannelId("");
        setThreeType(-1);
        // -1 matches the default that initModel uses for isInvited when nothing is stored.
        setInvited(-1);
        setAdv(null);
    }

    private void initModel() {
        // Only loginKey, renrodexId and isInvited get explicit defaults here; the other reads rely
        // on PreferencesUtils' own defaults.
        this.mLoginKey = PreferencesUtils.getString(this, "loginKey", "");
        this.mUserCode = PreferencesUtils.getLong(this, "userCode");
        this.mSourceUserCode = PreferencesUtils.getString(this, "sourceUserCode");
        // A stored renrodexId of 0 means none was saved, while logout writes -1; callers may see
        // either value as "none".
        this.mRenrodexId = PreferencesUtils.getLong(this, "renrodexId", 0);
        this.mRenrodexName = PreferencesUtils.getString(this, "renrodexName");

        this.mChannelId = PreferencesUtils.getString(this, "channelId");
        this.mUserId = PreferencesUtils.getString(this, "userId");
        this.mThreeType = PreferencesUtils.getInt(this, "threeType");
        // If no stored member parses, an empty Member is used, so mMember is non-null after
        // startup. setMember(null) can still make it null later.
        this.mMember = GsonUtils.fromJson(PreferencesUtils.getString(this, "member"), Member.class);
        if (this.mMember == null) {
            this.mMember = new Member();
        }
        // Unlike mMember, mAdv has no fallback and may stay null until an advert is stored.
        this.mAdv = GsonUtils.fromJson(PreferencesUtils.getString(this, "adv"), Adv.class);
        this.mIsInvited = PreferencesUtils.getInt(this, "isInvited",-1);
        secondIntoMark[1] = PreferencesUtils.getBoolean(this,"issecond1");
        secondIntoMark[2] = PreferencesUtils.getBoolean(this,"issecond2");
    }

    private void initMaiTians() {
        this.mResonpse = new MaiTiansResonpse();
        this.mResonpse.init(this);
        LogUtils.logI("response", this.mResonpse.maitians.toString());
    }

    public void setSourceUserCode(String mSourceUserCode) {
        this.mSourceUserCode = mSourceUserCode;
        PreferencesUtils.putString(this, "sourceUserCode", this.mSourceUserCode);
    }

    public void setRenrodexName(String mRenrodexName) {
        this.mRenrodexName = mRenrodexName;
        PreferencesUtils.putString(this, "renrodexName", this.mRenrodexName);
    }

    public void setRenrodexId(long mRenrodexId) {
        this.mRenrodexId = mRenrodexId;
        PreferencesUtils.putLong(this, "renrodexId", this.mRenrodexId);
    }

    public void setLoginKey(String mLoginKey) {
        this.mLoginKey = mLoginKey;
        PreferencesUtils.putString(this, "loginKey", this.mLoginKey);
    }

    public void setUserCode(long mUserCode) {
        this.mUserCode = mUserCode;
        PreferencesUtils.putLong(this, "userCode", this.mUserCode);
    }

    public void setChannelId(String mChannelId) {
        this.mChannelId = mChannelId;
        PreferencesUtils.putString(this, "channelId", this.mChannelId);
    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
        PreferencesUtils.putString(this, "userId", this.mUserId);
    }

    public void setThreeType(int mThreeType) {
        this.mThreeType = mThreeType;
        PreferencesUtils.putInt(this, "threeType", this.mThreeType);
    }

    public void setMember(Member member) {
        this.mMember = member;
        // A null member is saved as an empty string rather than as JSON.
        PreferencesUtils.putString(this, "member", (this.mMember == null) ? "" : GsonUtils.toJson(member, Member.class));
    }

    public void setAdv(Adv adv) {
        this.mAdv = adv;
        // Follows the same empty-string rule as setMember; logout and MTService call setAdv(null)
        // to clear the saved advert.
        PreferencesUtils.putString(this, "adv", (this.mAdv == null) ? "" : GsonUtils.toJson(adv, Adv.class));
    }

    public void setInvited(int invited) {
        this.mIsInvited = invited;
        PreferencesUtils.putInt(this, "isInvited", this.mIsInvited);
    }

    /**
     * Stores the session that a login or register returns.
     */
    public void setUser(User user) {
        // Only these four values come from the user object. renrodexId, userId, channelId,
        // threeType and member keep their previous values and are set through their own setters.
        setLoginKey(user.loginKey);
        setUserCode(user.userCode);
        setSourceUserCode(user.sourceUserCode);
        setInvited(user.isInvited);
    }
}
