/*
 * Stores a gesture pattern as the hex SHA-1 digest of its cell sequence in private
 * SharedPreferences, then checks new attempts against it by hashing them the same way. An empty
 * stored string counts as no pattern, both in checkPattern and in savedPatternExists.
 */
package com.obvilor.lockpattern;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 手势密码的保存和核对：只保存点序列的SHA-1摘要，重启后仍在
 */
public class LockPatternUtils {

	private static final String FILE = "obvilor_lockpattern";
	private static final String KEY = "lock_pattern";

	private SharedPreferences preferences;

	public LockPatternUtils(Context context) {
		preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	/** 点序列(每点一个字节：行*3+列)的摘要，十六进制 */
	private static String patternToHash(List<LockPatternView.Cell> pattern) {
		// One byte per cell, row*3+column, from 0 to 8; for example, cell (1,2) gives 5. Order
		// matters, so the same cells in another order hash differently.
		byte[] bytes = new byte[pattern.size()];
		for (int i = 0; i < pattern.size(); i++) {
			LockPatternView.Cell cell = pattern.get(i);
			bytes[i] = (byte) (cell.row * 3 + cell.column);
		}
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(bytes);
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		// commit writes synchronously; its boolean result is not checked.
		preferences.edit().putString(KEY, patternToHash(pattern)).commit();
	}

	/** 与保存的图案相同(点和顺序都相同)时返回true */
	public boolean checkPattern(List<LockPatternView.Cell> pattern) {
		String saved = preferences.getString(KEY, "");
		// Returns false when nothing is saved, whatever the pattern.
		return !saved.equals("") && saved.equals(patternToHash(pattern));
	}

	public boolean savedPatternExists() {
		return !preferences.getString(KEY, "").equals("");
	}

	public void clearLock() {
		// Afterwards savedPatternExists returns false.
		preferences.edit().remove(KEY).commit();
	}
}
