package com.valvavia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valvavia.api.OnLoadDataListener;
import com.valvavia.cache.Cache;
import com.valvavia.cache.ImageCache;
import com.valvavia.internet.NetCloud;
import com.valvavia.model.MessageStatus;
import com.valvavia.utils.ResourceIDFinder;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MoreTextView extends TextView{

	/**
	 * Keys are URLs whose request is still in flight; the values are unused.
	 */
	private Map<String,String> map = new HashMap<String,String>();
	
	private ImageCache cache;
	
	/**
	 * The buffer type from the last setText call, reused when a finished download sets the text
	 * again.
	 */
	private BufferType mType;
	
	public MoreTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		cache = ImageCache.INSTANCE;
		ResourceIDFinder.init(context);
	}
	
	public MoreTextView(Context context) {
		super(context);
		cache = ImageCache.INSTANCE;
		ResourceIDFinder.init(context);
	}
	
	public MoreTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		cache = ImageCache.INSTANCE;
		ResourceIDFinder.init(context);
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
        Pattern pattern = Pattern.compile("\\[((https|http|ftp|rtsp|mms)?://[^\\[]*)\\]");
        SpannableString ss = new SpannableString(text);
        Matcher matcher = pattern.matcher(text);
        mType = type;
        if(matcher != null){
        	while (matcher.find()) {
        		setImageSpan(matcher,ss);
            }
        }
        super.setText(ss, type);
	}

	/**
	 * 加载图片到指定位置
	 * @param matcher
	 * @param ss
	 */
	private void setImageSpan(Matcher matcher, SpannableString ss) {
		String image = matcher.group(1);
		Object object = cache.getAndStartIfNecessary(image);
		// The cache may return null or its LOADING marker, and both fall through to the
		// placeholder image.
		if(object != null && object != Cache.LOADING){
			ImageSpan  imageSpan = new ImageSpan(getContext(), (Bitmap)object);
	        int start = matcher.start();
		    int end = matcher.end();
			ss.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
			 ImageSpan  imageSpan = new ImageSpan(getContext(), BitmapFactory.decodeResource(getResources(), ResourceIDFinder.getResDrawableID("image_type")));  
		     int start = matcher.start();
			 int end = matcher.end();
			 ss.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			 // This check keeps repeated setText calls from sending a second request for a URL
			 // that is already being fetched.
			 if(!map.containsKey(image)){
				map.put(image, "");
				//不存在该图片
				NetCloud.INSTANCE.sendGetExpressionRequest(getContext(), matcher.group(1), new OnIconListener(image,start,end,ss));
			 }
		}
	}

	/**
	 * Remembers the URL and span range for one request so that the result can be placed over the
	 * same bracketed text.
	 */
	public class OnIconListener implements OnLoadDataListener{
		
		private String key;
		private int start,end;
		private SpannableString ss;
		
		public OnIconListener(String key, int start, int end, SpannableString ss) {
			super();
			this.key = key;
			this.start = start;
			this.end = end;
			this.ss = ss;
		}

		@Override
		public void onLoadData(final MessageStatus status) {
			// On a non-zero status nothing changes and the key stays in the map, so later text
			// with that URL keeps the placeholder and sends no new request.
			if(status.getErrorStatus() == 0){
				cache.finishLoading(key, status.getBitmap());
				ImageSpan  imageSpan = new ImageSpan(getContext(), status.getBitmap());
				ss.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
				// This goes back through setText, so the pattern runs again over the updated text. A view
				// that has been given other text since keeps it.
				if(ss.toString().equals(getText().toString())){
					setText(ss,mType);
				}
				map.remove(key);
			}
		}

	}
	
}
