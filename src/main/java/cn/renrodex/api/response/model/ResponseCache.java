/*
 * Keeps response strings in a map keyed by request URL plus parameters, and mirrors that map to
 * one file so entries outlast the process. init loads the map and must run before putCache or
 * getCache, because the map is created only there. putCache replaces an entry and rewrites the
 * whole file while holding the lock. getCache reads only the in-memory map. URLs on the static
 * blacklist are never stored and always read back as null.
 */
package cn.renrodex.api.response.model;

import android.content.Context;

import cn.renrodex.util.LogUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 接口应答缓存管理器
 */
public class ResponseCache {

	private static final String TAG = ResponseCache.class.getSimpleName();
	
	public String mFilename;
	private HashMap<String, String> mCache;
	private final ReentrantLock mLock = new ReentrantLock();
	private static final ArrayList<String> sBlackList;
	
	//不缓存的接口黑名单
	static {
		sBlackList = new ArrayList<String>();
		sBlackList.add("https://api.example/mt/user/updateMtcMemberDetail");
		sBlackList.add("https://api.example/mt/user/updateMtcMemberHead");
		sBlackList.add("https://api.example/mt/user/modifyPassWord");
		
		sBlackList.add("https://api.example/mt/user/thirdLogin");
		sBlackList.add("https://api.example/mt/user/login");
		sBlackList.add("https://api.example/mt/user/outLogin");
		sBlackList.add("https://api.example/mt/social/pushSet");
	}
	
	/**
	 * The context is ignored, so a new instance has no map until init runs.
	 */
	public ResponseCache(Context context){
		
	}
	
	public void init(Context context, String path) {
		// No separator is inserted: path "/data/cache/" gives "/data/cache/response", but
		// "/data/cache" gives "/data/cacheresponse".
		mFilename = path + "response";
		
		mLock.lock();
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(mFilename));
			mCache = (HashMap<String, String>) in.readObject();
			in.close();
		} catch (IOException e) {
			LogUtils.logE(TAG, "init", e);
		} catch (ClassNotFoundException e) {
			LogUtils.logE(TAG, "init", e);
		}finally {
			mLock.unlock();
		}
		
		if (mCache == null) {
			mCache = new HashMap<String, String>();
		}
	}
	
	public void putCache(String url, String params, String json) {
		
		//对于不缓存的接口直接返回
		String key = url + params;
		// The blacklist test compares the whole URL string exactly, before anything is stored.
		if (sBlackList.contains(url)) {
			return;
		}
		
		// 请求URL和参数同地址缓存的key
		mLock.lock();
		
		//先移除老的响应数据再放入新的
		if (mCache.containsKey(key)) {
			mCache.remove(key);
		}
		mCache.put(key, json);
		
		try {
			ObjectOutputStream os = new ObjectOutputStream(
					new FileOutputStream(mFilename));
			// The entire map is written on every put, so write cost grows with the cache; if the
			// write fails, the new entry still stays in memory.
			os.writeObject(mCache);
			os.close();
		} catch (IOException e) {
			LogUtils.logE(TAG, "save", e);
		} finally {
			mLock.unlock();
		}
		
	}
	
	/**
	 * Returns null for a blacklisted URL or an unknown key. It takes no lock.
	 */
	public String getCache(String url, String params) {
		String json = null;
		
		//对于不缓存的接口直接返回
		if (sBlackList.contains(url)) {
			return json;
		}
		
		String key = url + params;
		if (mCache.containsKey(key)) {
			json = mCache.get(key);
		}
		
		return json;
	}
}
