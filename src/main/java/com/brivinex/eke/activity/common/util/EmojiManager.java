/*
 * Turns bracketed emoji codes in text into image spans and builds paged emoji grids; it also
 * highlights text ranges and swaps keywords in chat records. loadEmojis fills the static
 * code-to-resource-name map and emoji list that applyEmojiSpans and getEmojiPage read, so without
 * a prior call no codes become images. Decoded emoji bitmaps are cached statically by resource
 * name until clearCache empties that cache. The keyword helpers change the objects passed in and
 * return them.
 */
package com.brivinex.eke.activity.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.common.emoji.ChatEmoji;
import com.brivinex.eke.activity.db.ChatRecordHelper;
import com.brivinex.eke.activity.db.dao.ChatInfo;
import com.brivinex.eke.activity.db.dao.CustomerChatRecord;
import com.cyvemex.activity.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiManager {
	// 表情字符对应的资源名称
	private static HashMap<String, String> emojiResourceNames = new HashMap<String, String>();
	// 缓存表情图片
	private static HashMap<String, Bitmap> emojiBitmapCache = new HashMap<String, Bitmap>();
	// 所有表情
	private static List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
	// 每页表情数
	private int emojisPerPage = 20;
	// 所有页表情
	public List<List<ChatEmoji>> pages = new ArrayList<List<ChatEmoji>>();

	private static EmojiManager instance;

	private EmojiManager() {

	}

	public static EmojiManager getInstance() {
		if (instance == null) {
			instance = new EmojiManager();
		}
		return instance;
	}

	/**
	 * 将表情字符串替换成表情
	 */
	public static SpannableString toEmojiSpannable(Context context, String emojiString) {
		SpannableString spannableString = null;
		if (context != null && !TextUtils.isEmpty(emojiString)) {
			spannableString = new SpannableString(emojiString);
			// Matches any bracketed run that has no closing bracket inside, such as "[abc]" in "hi
			// [abc]". Only codes present in the loaded map get an image.
			Pattern emojiPattern = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
			// A failure, such as a missing drawable, stops span building but still returns the
			// text with any spans already set.
			try {
				applyEmojiSpans(context, spannableString, emojiPattern, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return spannableString;
	}

	public static SpannableString highlightRange(String text, int start, int end) {
		SpannableString spannableString = null;
		if (TextUtils.isEmpty(text)) {
			return spannableString;
		}
		
		spannableString = new SpannableString(text);
		// start and end must lie within text or setSpan throws. For example, "hello" with 1 and 3
		// colours "el" red.
		spannableString.setSpan(new ForegroundColorSpan(Color.RED), start,
				end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return spannableString;
	}
	
	public static SpannableString highlightTwoRanges(String text, int start, int end, int start2, int end2) {
		SpannableString spannableString = null;
		if (TextUtils.isEmpty(text)) {
			return spannableString;
		}
		
		spannableString = new SpannableString(text);
		spannableString.setSpan(new ForegroundColorSpan(Color.RED), start,
				end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(Color.RED), start2,
				end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return spannableString;
	}
	

	/**
	 * 将关键字替换成特定的词语
	 * 
	 * @return
	 */
	public static CustomerChatRecord replaceKeywordsInRecord(Map<String, String> keywordMap, CustomerChatRecord chatRecordInfo) {
		// Only content type 0 is touched. Each matching keyword has every occurrence replaced, and
		// the content is then rewritten as JSON with type and content keys. Later keywords re-read
		// getContent, so they are searched in that JSON text. A null keywordMap throws.
		if (chatRecordInfo != null && chatRecordInfo.getContentType() == 0) {
			Set<String> keywords = keywordMap.keySet();
			for (String keyword : keywords) {
				String chatContent = chatRecordInfo.getContent();
				if (chatContent != null && chatContent.contains(keyword)) {
					String newContent = chatContent.replace(keyword, keywordMap.get(keyword));
					Map<String, Object> contentMap = new HashMap<String, Object>();
					contentMap.put("type", chatRecordInfo.getContentType());
					contentMap.put("content", newContent);
					chatRecordInfo.setContent(JSONObject.toJSONString(contentMap));
				}
			}
		}
		return chatRecordInfo;
	}
	
	/**
	 * 将关键字替换成特定的词语
	 * 
	 * @param keywordMap
	 * @param chatInfos
	 * @return
	 */
	public static List<ChatInfo> replaceKeywordsInChats(Map<String, String> keywordMap, List<ChatInfo> chatInfos) {

		// An empty keyword map returns the input list unchanged; a null map throws.
		if (keywordMap.size() == 0) {
			return chatInfos;
		}

		// Walks from the last element back; entries are changed in place and none are removed.
		for (int i = chatInfos.size() - 1; i >= 0; i--) {
			ChatInfo chatInfo = chatInfos.get(i);
			if (chatInfo != null && chatInfo.getContentType() == 0) {
				Set<String> keywords = keywordMap.keySet();
				for (String keyword : keywords) {
					String chatContent = ChatRecordHelper.extractTextContent(chatInfo);
					// Text that lacks the "/:" sequence ends the keyword loop for this chat and
					// leaves it unchanged.
					if (!chatContent.contains("/:")) {
						break;
					}
					if (chatContent != null && chatContent.contains(keyword)) {
						String newContent = chatContent.replace(keyword, keywordMap.get(keyword));
						Map<String, Object> contentMap = new HashMap<String, Object>();
						contentMap.put("type", chatInfo.getContentType());
						contentMap.put("content", newContent);
						// The replaced text is stored wrapped as JSON with type and content keys,
						// and the next keyword re-extracts text from it through ChatRecordHelper.
						chatInfo.setContent(JSONObject.toJSONString(contentMap));
					}
				}
			}
		}

		return chatInfos;
	}
	
	public static ChatInfo replaceKeywordsInChat(Map<String, String> keywordMap, ChatInfo chatInfo) {

		// Single-chat form of replaceKeywordsInChats, with the same "/:" gate and JSON wrapping. A
		// null keywordMap throws.
		if (chatInfo != null && chatInfo.getContentType() == 0) {
			Set<String> keywords = keywordMap.keySet();
			for (String keyword : keywords) {
				String chatContent = ChatRecordHelper.extractTextContent(chatInfo);
				if (!chatContent.contains("/:")) {
					break;
				}
				if (chatContent != null && chatContent.contains(keyword)) {
					String newContent = chatContent.replace(keyword, keywordMap.get(keyword));
					Map<String, Object> contentMap = new HashMap<String, Object>();
					contentMap.put("type", chatInfo.getContentType());
					contentMap.put("content", newContent);
					chatInfo.setContent(JSONObject.toJSONString(contentMap));
				}
			}
		}

		return chatInfo;
	}

	/**
	 * 将关键字替换成特定的词语
	 * 
	 * @param keywordMap
	 * @param chatInfos
	 * @return
	 */
	public static List<ChatInfo> replaceKeywordsInTextChats(Map<String, String> keywordMap, List<ChatInfo> chatInfos) {

		// Does nothing and returns the input when either argument is null or empty.
		if (keywordMap != null && keywordMap.size() > 0 && chatInfos != null && chatInfos.size() > 0) {
			for (int i = chatInfos.size() - 1; i >= 0; i--) {
				ChatInfo chatInfo = chatInfos.get(i);
				// Filters on getType rather than getContentType and stores the replaced text
				// plainly, without JSON wrapping, so successive keywords chain on the same string.
				if (chatInfo != null && chatInfo.getType() == 0) {
					Set<String> keywords = keywordMap.keySet();
					for (String keyword : keywords) {
						String chatContent = chatInfo.getContent();
						if (chatContent != null && chatContent.contains(keyword)) {
							String newContent = chatInfo.getContent().replace(keyword, keywordMap.get(keyword));
							chatInfo.setContent(newContent);
						}
					}
				}
			}
		}
		return chatInfos;
	}

	/**
	 * @Description 根据res下的表情ID构建图片parceble
	 * @param context
	 * @param imageId
	 * @return
	 */
	public SpannableString buildImageSpannable(Context context, int imageId, String resourceName) {
		SpannableString spannableString = null;
		// Returns null for an empty resourceName. Otherwise the image is scaled to an
		// emoji_view_width square and spans the whole resourceName text.
		if (TextUtils.isEmpty(resourceName)) {
			return spannableString;
		}
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imageId);
		bitmap = Bitmap.createScaledBitmap(
				bitmap,
				context.getResources().getDimensionPixelSize(
						R.dimen.emoji_view_width),
				context.getResources().getDimensionPixelSize(
						R.dimen.emoji_view_width), true);
		ImageSpan span = new ImageSpan(context, bitmap);
		spannableString = new SpannableString(resourceName);

		spannableString.setSpan(span, 0, resourceName.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	private static void applyEmojiSpans(final Context context,
			SpannableString spannableString, Pattern emojiPattern, int startPos) throws Exception {
		Matcher matcher = emojiPattern.matcher(spannableString);
		int wdithAndHeight = context.getResources().getDimensionPixelSize(
				R.dimen.emoji_view_width);
		while (matcher.find()) {
			String emojiString = matcher.group();
			// Matches before startPos are left as text; the only caller passes 0, so every match
			// is considered.
			if (matcher.start() < startPos) {
				continue;
			}

			String emojiResourceName = emojiResourceNames.get(emojiString);
			// Bracketed text not listed in the loaded emoji file stays plain.
			if (TextUtils.isEmpty(emojiResourceName)) {
				continue;
			}

			if (emojiBitmapCache.containsKey(emojiResourceName)) {
				spannableString
						.setSpan(
								new ImageSpan(context, emojiBitmapCache
										.get(emojiResourceName)), matcher
										.start(), matcher.start()
										+ emojiString.length(),
										Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

				continue;
			}
			// Looks up the drawable by name. A name with no drawable gives 0, which makes
			// openRawResource throw and ends processing in toEmojiSpannable's catch.
			int drawableId = context.getResources().getIdentifier(
					emojiResourceName, "drawable", context.getPackageName());
			Bitmap bitmap = decodeAlphaBitmap(context, drawableId);
			bitmap = scaleBitmap(bitmap, wdithAndHeight, wdithAndHeight);
			emojiBitmapCache.put(emojiResourceName, bitmap);

			ImageSpan span = new ImageSpan(context, bitmap);
			spannableString.setSpan(span, matcher.start(), matcher.start()
					+ emojiString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * 对Bitmap的大小进行缩放
	 * 
	 * @param src
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public static Bitmap scaleBitmap(Bitmap src, int newWidth, int newHeight) {
		// 获得图片的宽高
		int width = src.getWidth();
		int height = src.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
	}

	/**
	 * 将图片转换成ALPHA_8型
	 * 
	 * @param context
	 * @param drawableRes
	 * @return
	 */
	public static Bitmap decodeAlphaBitmap(Context context, int drawableRes) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ALPHA_8;
		options.inPurgeable = true;
		options.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(
				drawableRes);
		return BitmapFactory.decodeStream(is, null, options);
	}

	public void loadEmojis(Context con) {
		// Each asset line is read as "resource file name,emoji code". Every call appends to the
		// static emoji list and to pages, so repeated calls add duplicates.
		List<String> emojiList = FileUtils.readAssetLines(con, "emoji");
		parseEmojiList(emojiList, con);
	}

	private void parseEmojiList(List<String> emojiStringList, Context con) {
		if (emojiStringList == null) {
			return;
		}
		try {
			for (String emojiString : emojiStringList) {
				String[] emoji = emojiString.split(",");
				String emojiResouceName = emoji[0];
				// The extension after the last dot is dropped. A line with no dot or no comma
				// throws; the catch then stops at that line and no pages are built.
				emojiResouceName = emojiResouceName.substring(0,
						emojiResouceName.lastIndexOf("."));
				// The code is mapped even when no drawable exists, but only drawables that are
				// found enter the emoji list.
				emojiResourceNames.put(emoji[1], emojiResouceName);

				int drawableId = con.getResources().getIdentifier(emojiResouceName,
						"drawable", con.getPackageName());

				if (drawableId != 0) {
					ChatEmoji chatEmoji = new ChatEmoji();
					chatEmoji.setId(drawableId);
					chatEmoji.setCharacter(emoji[1]);
					chatEmoji.setFaceName(emojiResouceName);
					emojis.add(chatEmoji);
				}
			}

			// The literal 20 matches emojisPerPage's initial value. 45 emojis give ceil(2.25 +
			// 0.1) = 3 pages, 40 give ceil(2.1) = 3, and an empty list gives 1.
			int pageCount = (int) Math.ceil(emojis.size() / 20.0 + 0.1);
			for (int page = 0; page < pageCount; page++) {
				pages.add(getEmojiPage(page));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private List<ChatEmoji> getEmojiPage(int page) {
		// For example, page 2 of 45 emojis takes indices 40 to 44, adds 15 blank entries to reach
		// 20, and then adds the delete icon as entry 21.
		int startIndex = page * emojisPerPage;
		int endIndex = startIndex + emojisPerPage;

		if (endIndex > emojis.size()) {
			endIndex = emojis.size();
		}
		List<ChatEmoji> list = new ArrayList<ChatEmoji>();
		list.addAll(emojis.subList(startIndex, endIndex));
		if (list.size() < emojisPerPage) {
			for (int i = list.size(); i < emojisPerPage; i++) {
				ChatEmoji object = new ChatEmoji();
				list.add(object);
			}
		}
		// The slice is never larger than emojisPerPage, so after padding this always holds and
		// every page ends with the delete entry.
		if (list.size() == emojisPerPage) {
			ChatEmoji object = new ChatEmoji();
			object.setId(R.drawable.face_del_icon);
			list.add(object);
		}
		return list;
	}

	public static void clearCache() {
		// Only the bitmap cache is cleared. The code map, emoji list and pages stay, and bitmaps
		// are rebuilt on the next span pass.
		if (emojiBitmapCache != null) {
			emojiBitmapCache.clear();
		}
	}
}
