/*
 * Holds the client's network addresses as static String constants. Most API endpoints are HOST
 * plus a path that starts with a slash, so they all move together when HOST changes. Share,
 * invite, prize, news and account-feed pages are instead written out as full literal addresses.
 * Constants with positional specifiers such as %1$d or %2$s are String.format templates, and
 * format inserts each argument as-is, without URL escaping. The two account arrays are read by
 * numeric index and hold an empty string in slot 0. Their argument order differs by slot:
 * URL_ACCOUNT_ARRAY slots 1 to 3 take an integer then text and slot 4 only text, while
 * URL_ACCOUNT_DETAIL_ARRAY slots 1 and 2 take text then an integer and slot 3 the reverse.
 */
package cn.renrodex.api;

/**
 * 接口协议常量类
 * 
 */
public class Constants {

	/** 服务子项、隐私说明、使用守则、版权声明、媒体支持超链接 */
	public static final String URL_SERVICE = "http://web.service.example/mobile/agreement.html";
	/**
	 * This is a full literal address on the same host as WEB_HOST but not built from it, so
	 * editing WEB_HOST leaves this and URL_SERVICE unchanged. Both use plain HTTP, unlike the
	 * HTTPS API base further down, and neither contains a format specifier, so they can be opened
	 * directly without String.format.
	 */
	public static final String URL_COPYRIGHT = "http://web.service.example/mobile/disclaimer.html";


	/**
	 * Web-page host with no trailing slash, so any path joined to it must begin with "/". No
	 * constant in this class is built from it. Each web address below repeats the host as literal
	 * text, so moving the site means editing those strings as well as this one.
	 */
	public static final String WEB_HOST = "http://web.service.example";
	/**
	 * API base shared by every HOST + "/..." constant. It ends without a slash and each appended
	 * path starts with one, which gives exactly one separator; for example, URL_USER_LOGIN
	 * resolves to this value followed by "/user/login". Adding a trailing slash here would put a
	 * double slash into every endpoint built from it. It uses HTTPS, while the literal web and
	 * share addresses in this class use HTTP.
	 */
	public static final String HOST = "https://api.service.example/mt";
	
	/**
	 * Template with three positional %d specifiers, so String.format needs three integral
	 * arguments (int, long, Integer, Long and so on) in that order. Passing a String or a double
	 * throws IllegalFormatConversionException, passing fewer than three throws
	 * MissingFormatArgumentException, and any extra arguments are ignored. For example, formatting
	 * with 5, 12, 7 gives the share path ending in "/peiban/share/5/12/7/". The text is identical
	 * to SHARE_URL, so either one formats to the same result.
	 */
	public static final String SHARE_TIME_URL = "http://web.service.example/peiban/share/%1$d/%2$d/%3$d/";
	
	// 分享活动URL
	public static final String SHARE_URL = "http://web.service.example/peiban/share/%1$d/%2$d/%3$d/";
	
	// 检测版本
	public static final String URL_VER_CHECKVERSION = HOST + "/version/checkVersion";
	// 用户登录
	public static final String URL_USER_LOGIN = HOST + "/user/login";
	// 第三方登录
	public static final String URL_USER_THIRDLOGIN = HOST +"/user/thirdLogin";
	// 退出登录
	public static final String URL_USER_LOGOUT = HOST + "/user/outLogin";
	// 用户注册
	public static final String URL_USER_REGIST = HOST + "/user/regist";
	// 验证码
	public static final String URL_USER_VERIFY = HOST + "/user/verifyCode";
	// 意见反馈/帮助与搜索帮助
	public static final String URL_USER_FAVOR = HOST + "/user/favor";
	// 获取意见反馈
	public static final String URL_USER_GETFAVOR = HOST + "/user/getFavor";
	// 我的信息
	public static final String URL_USER_INFO = HOST + "/user/myInfoAndRenrodex";
	// 更新用户
	public static final String URL_USER_UPDATEMTCMEMBER = HOST + "/user/updateMtcMember";
	// 成员主页
	public static final String URL_USER_MEMBERHOME = HOST + "/user/memberHome";
	// 忘记密码
	public static final String URL_USER_FORGETPASSWORD = HOST + "/user/forgotPassWord";
	// 忘记密码验证码
	public static final String URL_USER_FORGETVERIFY = HOST + "/user/forgotPassWordVerifyCode";
	// 签到
	public static final String URL_USER_SIGNRANK = HOST + "/user/signRank";
	// 绑定手机号
	public static final String URL_USER_BINDTELE = HOST + "/user/bindTele";
	// 修改密码
	public static final String URL_USER_MODIFYPASSWORD = HOST + "/user/modifyPassWord";
	
	// 麦田成员查询
	public static final String URL_USER_QUERYMEMBER = HOST + "/user/queryMember";
	// 我的麦田页订阅
	public static final String URL_USER_QUERYSUB = HOST + "/user/queryNewMtcSub";
	// 我的麦田页发现
	public static final String URL_USER_QUERYMTCFIND = HOST + "/user/queryNewMtcFind";
	
	// 麦田信息
	public static final String URL_USER_QUERYMESSAGE = HOST + "/user/queryMtcMessage";
	// 麦田信息删除
	public static final String URL_USER_DELMESSAGE = HOST + "/user/delMtcMessage";
	
	// 更新用户头像
	public static final String URL_USER_UPDATEMTCMEMBERHEAD = HOST + "/user/updateMtcMemberHead";
	// 更新用户信息
	public static final String URL_USER_UPDATEMTCMEMBERDETAIL = HOST + "/user/updateMtcMemberDetail";
	// 更新用户封面
	public static final String URL_USER_UPDATEMTCMEMBERFORBGI = HOST + "/user/updateMtcMemberForBgi";
	// 更新用户或者麦田渠道号
	public static final String URL_USER_UPSETCHANNEL = HOST + "/user/upsetChannel";
	
	// 邀请用户检测邀请码是否可用
	public static final String URL_INVITE_CHECKINVITEUSER = HOST + "/invite/checkInviteCode";
	
	//麦田推送配置
	public static final String URL_SOCIAL_PUSHSET = HOST + "/social/pushSet";
	//麦田推送配置设置
	public static final String URL_SOCIAL_UPSERTPUSHSET = HOST + "/social/upsertPushSet";
	
	//签到
	public static final String URL_TOPIC_SOCIALSIGN = HOST + "/social/sign";
	
	// 话题详情(包括 包括专辑，表情，测试题)
	public static final String URL_TOPIC_GETTOPIC = HOST + "/topic/getTopic";
	// 评论列表
	public static final String URL_TOPIC_GET_COMMENT = HOST + "/topic/getComment";
	// TAG话题详情
	public static final String URL_TOPIC_GETTAG_TOPIC = HOST + "/topic/getTagTopic";
	// 添加评论
	public static final String URL_TOPIC_ADD_COMMENT = HOST + "/topic/addComment";
	// 添加话题
	public static final String URL_TOPIC_ADD_TOPIC = HOST + "/topic/addTopic";
	// 删除话题
	public static final String URL_TOPIC_DELETE_TOPIC = HOST + "/topic/deleteTopic";
	// 点赞话题
	public static final String URL_TOPIC_SUPPORT_TOPIC = HOST + "/topic/supportTopic";
	//删除评论
	public static final String URL_TOPIC_DEL_COMMENT = HOST + "/topic/delComment";
	//麦田首页话题列表
	public static final String URL_TOPIC_GETPTOPICLIST = HOST + "/topic/getPtopicList";
	// 获取收藏话题列表
	public static final String URL_TOPIC_GETCOLLECTTOPICLIST = HOST + "/topic/getCollectTopic";
	// 获取话题列表（根据MainId）
	public static final String URL_TOPIC_GETTOPICBYMID = HOST + "/topic/getTopicByMid";
	// 获取麦田列表
	public static final String URL_TOPIC_GETSOCIALLIST = HOST + "/social/list";
	
	//动态异步操作
	public static final String URL_DYNAMIC_GETDYNAMIC = HOST + "/dynamic/getNewDynamic";
	/**
	 * This constant falls under the same section comment as URL_DYNAMIC_GETDYNAMIC. The two paths
	 * differ only by the letter T in "getNewTDynamic", so a one-letter slip when editing either
	 * one would quietly send requests to the other endpoint instead of failing.
	 */
	public static final String URL_DYNAMIC_GETTDYNAMIC = HOST + "/dynamic/getNewTDynamic";
	
	//邀请好友
	public static final String URL_INVITE_FRIEND = "http://web.service.example/invite/inviteaction.do?version=%1$d&type=1";
	
	// 麦田组合查询推荐
	public static final String URL_RENRODEX_LIST = HOST + "/renrodex/list";

	// 麦田组合查询最新
	public static final String URL_RENRODEX_LIST_NEW = HOST + "/renrodex/listNew";

	// 麦田明星/榜单/分类查询关注
	public static final String URL_RENRODEX_JOINLIST = HOST + "/renrodex/joinList";
	// 取消麦田/榜单/分类关注
	public static final String URL_RENRODEX_CANCEL = HOST + "/renrodex/cancel";
	// 获取应用版本
	public static final String URL_RENRODEX_GETAPPVERSION = HOST + "/renrodex/getAppVersion";

	// 互动的消息列表
	public static final String URL_PRISEMESLIST = HOST + "/message/getPriseMesList";
	// 关注消息
	public static final String URL_ATTENTIONMESLIST = HOST + "/message/getAttentionMesList";
	// 评论消息列表
	public static final String URL_COMMENTMESLIST = HOST + "/message/getCommentMesList";
	// 系统通知
	public static final String URL_SYSTEMMESSAGE = HOST + "/message/getSysMesList";
	// 消息数量
	public static final String URL_MESSAGECENTRE = HOST + "/message/getMesCount";
	// 根据用户名、id获取私信详情
	public static final String URL_MESSAGE_PRIVATEMESDETAIL = HOST + "/message/getPrivateMesDetail";
	// 添加私信
	public static final String URL_MESSAGE_ADDPRIVATEMES = HOST + "/message/addPrivateMes";
	// 根据usename、fromusename删除 指定私信
	public static final String URL_DELMEMBERPRIVATEMES = HOST + "/message/delMemberPrivateMes";
	// 根据usename删除所有私信
	public static final String URL_CLEARMESSAGE = HOST + "/message/clearMesList";
	//清空单条消息
	public static final String URL_CLEARONEMES = HOST + "/message/clearOneMes";
	// 根据mesid 删除
	public static final String URL_DELPRIVATEMES = HOST + "/message/delPrivateMes";

	// 专辑查询
	public static final String URL_ALBUM_QUERYALBUMLIST = HOST + "/album/queryAlbumList";
	// 专辑查询图片集合
	public static final String URL_ALBUM_QUERYIMAGESLIST = HOST + "/album/queryImagesList";
	// 专辑收藏
	public static final String URL_ALBUM_COLLECTIMAGES = HOST + "/album/collectImages";
	// 专辑点赞
	public static final String URL_ALBUM_LIKEIMAGES = HOST + "/album/likeImages";
	// 专辑查询推荐的图集
	public static final String URL_ALBUM_QUERYIMAGESLISTS = HOST + "/album/queryImagesLists";

	// 签到排行榜
	public static final String URL_USER_MEMSIGN = HOST + "/user/memSign";

	// 话题筛选查询圈子
	public static final String URL_FILTER_QUERYTOPICS = HOST + "/filter/queryTopics";
	// 话题筛选查询时光志
	public static final String URL_FILTER_QUERYCONCERTS = HOST + "/filter/queryConcerts";
	// 话题筛选查询视频
	public static final String URL_FILTER_QUERYVIDEOS = HOST + "/filter/queryVideos";
	// 话题筛选查询资讯
	public static final String URL_FILTER_QUERYNEWS = HOST + "/filter/queryNews";
	// 话题筛选查询图集
	public static final String URL_FILTER_QUERYIMAGES = HOST + "/filter/queryImages";

	// 获取标签
	public static final String URL_TAG_GETTAGS = HOST + "/tag/getTags";

	// 获取我的收藏
	public static final String URL_USER_GETMYCOLLECT = HOST + "/userv1/getCollect";

	// 点赞
	public static final String URL_USERV_USERPRAISE = HOST + "/userv1/userPraise";

	// 获取我收藏的图集
	public static final String URL_USER_GETCOLLECTIMAGES = HOST + "/user/getCollectImages";
	// 获取我收藏的视频
	public static final String URL_USER_GETCOLLECTVIDEOS = HOST + "/user/getCollectVideos";
	// 获取我收藏的资讯
	public static final String URL_USER_GETCOLLECTNEWS = HOST + "/user/getCollectNews";
	// 获取我收藏的时光
	public static final String URL_USER_GETCOLLECTTIMES = HOST + "/user/getCollectTimes";

	// 资讯获取
	public static final String URL_NEWS_NEWSDETAIL = HOST + "/news/newsDetail";
	// 资讯评论列表
	public static final String URL_NEWS_COMMENTLIST = HOST + "/news/findCommentList";
	// 评论
	public static final String URL_NEWS_COMMENT = HOST + "/news/comment";
	// 在资讯介绍处点赞
	public static final String URL_NEWS_PARISE = HOST + "/news/newsParise";
	// 资讯评论点赞
	public static final String URL_NEWS_COMMENTPARISE = HOST + "/news/parise";
	//评论取消赞
	public static final String URL_NEWS_COMMENTCANCELPARISE = HOST + "/news/cancelParise";
	// 资讯删除评论
	public static final String URL_NEWS_DEL_COMMENT = HOST + "/news/delComment";
	
	// 默认艺人查询
	public static final String URL_ARTS_GETARTS = HOST + "/arts/getArts";
	
	// 默认专辑查询
	public static final String URL_MUSIC_GETALBUM = HOST + "/music/getAlbum";
	
	// 默认视频查询
	public static final String URL_VIDEO_VIDEODETAIL = HOST + "/video/videoDetail";
	// 视频收藏
	public static final String URL_VIDEO_COLLECT = HOST + "/video/collect";
	// 视频评论
	public static final String URL_VIDEO_COMMENT = HOST + "/video/comment";
	// 视频评论列表
	public static final String URL_VIDEO_COMMENTLIST = HOST + "/video/findCommentList";
	// 视频评论点赞
	public static final String URL_VIDEO_COMMENTPARISE = HOST + "/video/commentPraise";
	// 视频点赞
	public static final String URL_VIDEO_VIDEOPARISE = HOST + "/video/videoPraise";
	// 视频评论删除
	public static final String URL_VIDEO_DEL_COMMENT = HOST + "/video/delComment";
	
	// 演出详情
	public static final String URL_CONCERT_CONCERTDETAIL = HOST + "/concert/concertDetail";
	// 演出评论列表
	public static final String URL_CONCERT_COMMENTLIST = HOST + "/concert/findCommentList";
	// 演出评论
	public static final String URL_CONCERT_COMMENT = HOST + "/concert/comment";
	// 演出点赞
	public static final String URL_CONCERT_PARISE = HOST + "/concert/concertParise";
	// 演出评论点赞
	public static final String URL_CONCERT_COMMENTPARISE = HOST + "/concert/parise";
	// 演出评论取消赞
	public static final String URL_CONCERT_COMMENTCANCELPARISE = HOST + "/concert/cancelParise";
	// 演出评论删除
	public static final String URL_CONCERT_DEL_COMMENT = HOST + "/concert/delComment";
	// 演出订阅
	public static final String URL_CONCERT_SUSCRIPTION = HOST + "/concert/suscriptionNew";
	
	// 时光时记文章数据
	public static final String URL_TIME_GETTIMEMEMORY = HOST + "/time/getTimeMemory";
	// 时光时记列表数据
	public static final String URL_TIME_GETTIMELIST = HOST + "/time/getTimeList";
	// 时光-另类杂记
	public static final String URL_TIME_GETTIMEELSE = HOST + "/time/getTimeElse";
	// 时光-往期杂志
	public static final String URL_TIME_GETTIMEMAGAZINE = HOST + "/time/getTimeMagazine";
	// 更新阅读进度接口
	public static final String URL_TIME_UPDATETIMELOG = HOST + "/time/updateimeLog";
	// 精选收藏
	public static final String URL_TIME_COLLECTTIME = HOST + "/time/collectTime";
	// 精选评论列表
	public static final String URL_TIME_FINDCOMMENTLIST = HOST + "/time/findCommentList";
	// 精选评论
	public static final String URL_TIME_COMMENT = HOST + "/time/comment";
	//精选评论删除
	public static final String URL_TIME_DELCOMMENT = HOST + "/time/delComment";
	//时光商演
	public static final String URL_CONCERT_GONE = HOST + "/time/concertGone";
	
	// 主会场时间轴
	public static final String URL_ACTIVITY_GETACTIVITYDETAIL = HOST + "/activity/getActivityDetail";
	
	// 动态
	public static final String[] URL_ACCOUNT_ARRAY = { "", "http://web.service.example/m/idolmoving-f/%1$d/%2$s/", "http://web.service.example/m/idolmoving-t/%1$d/%2$s/", "http://web.service.example/m/idolmoving-ins/%1$d/%2$s/",
			"http://m.weibo.cn/u/%1$s" };
	  
	// 媒体动态
	public static final String[] URL_ACCOUNT_DETAIL_ARRAY = { "", "http://web.service.example/m/idolmoving-detail/%1$s/%2$d/", "http://web.service.example/m/idolmoving-detail/%1$s/%2$d/",
			"http://web.service.example/m/idolmoving-ins/%1$d/%2$s/", "http://m.weibo.cn/%1$s/%2$s/" };
	  
	// 抽奖中介页
	public static final String URL_PRIZE_ACTION = "http://web.service.example/prize/PrizeAction.do";
	// 介绍过程跳转抽奖
	public static final String URL_INTRODUCTION_ACTION = "http://web.service.example/invite/inviteAction.do?_action=introduce";
	// 短链接生成
	public static final String URL_SINA_SHORT_URL = "http://api.t.sina.com.cn/short_url/shorten.json?source=YOUR_SINA_APP_KEY&url_long=%1$s";
	// 粉丝列表
	public static final String URL_USER_GETFANS = HOST + "/user/getFans";
	
	// 新闻链接
	public static final String URL_NEWS_FORMAT = "http://web.service.example/m/fancybox/qa/%1$d/";

	// 麦田提交纠错
	public static final String URL_CORRECT_SAVECORRECT = HOST + "/correct/saveCorrect";
	
	// 麦田提交祝福
	public static final String URL_BLESS_SAVEBLESS = HOST + "/bless/saveBless";
	
	//日记
	public static final String URL_DIARY_QUERYDIARYLIST = HOST + "/diary/queryDiaryList";
	/**
	 * Diary sharing endpoint. It and the three constants after it have no comments of their own
	 * and are grouped only by the "/diary" path prefix they share with the list query above. Like
	 * the rest of the HOST group, they change together with HOST.
	 */
	public static final String URL_DIARY_SHAREDIARY = HOST + "/diary/shareDiary";
	/**
	 * Single-diary query, the counterpart of URL_DIARY_QUERYDIARYLIST above. The two names and
	 * paths differ only by the List suffix, so check which one a caller needs before swapping
	 * them.
	 */
	public static final String URL_DIARY_QUERYDIARY = HOST + "/diary/queryDiary";
	/**
	 * Diary creation endpoint. Like every HOST-based constant here it holds only the path and
	 * contains no format specifiers. Any diary content or identifiers must therefore be supplied
	 * by the code that sends the request, not through String.format.
	 */
	public static final String URL_DIARY_ADDDIARY = HOST + "/diary/addDiary";
	/**
	 * Diary deletion endpoint and the last of the "/diary" group. It is built the same way as its
	 * neighbours, so changing HOST moves it along with the sharing, query and creation addresses
	 * above.
	 */
	public static final String URL_DIARY_DELDIARY = HOST + "/diary/delDiary";
	
	//电影
	public static final String URL_MOVIE_GETMOVIE = HOST + "/movie/getMovie";
	//歌曲
	public static final String URL_SONG_GETSONG = HOST + "/song/getSong";
	//收藏 有路人和会员
	public static final String URL_COLLECT_COLLECTFORALL = HOST + "/collect/collectForAll";
	//买唱片
	public static final String URL_MUSIC_BUYALBUM = HOST + "/music/buyAlbum";
	// 默认广告
	public static final String URL_ADVERT_HOMEADVERT = HOST + "/advert/getHomeAdvert";
}
