package com.lanlevan.android_panoplayer.data.panoramas;

/**
 * 
 * Hotspot是精灵页的全景基本信息 <br>
 */
public class Hotspot {

	/**
	 * 精灵点名字，也是唯一标识
	 */
	public String name = null;

	/**
	 * 精灵点事件的类型，比如：点击后会有事件
	 */
	public String eventtype = null;

	/**
	 * ath是经度。图片位置的经度。
	 */
	public float ath = 0;

	/**
	 * atv 是纬度。图片位置的纬度
	 * 
	 */
	public float atv = 0;

	/**
	 * 点击精灵出现的提示文字
	 */
	public String eventarg = null;

	/**
	 * 精灵样式，比如：graphic、linkpoint、imgtext
	 */
	public String style;
    /* 点击精灵后偏移*/
	public String stylearg;
    /* 精灵样式是linkpoint 的 表示title*/
	public String locdata;

	/**
	 * 经度。点击精灵后切换的目标位置的经度
	 */
	public float nextath = 0;
	/**
	 * 纬度。点击精灵后要转到的目标位置
	 */
	public float nextatv = 0;

	/**
	 * Field of view to switch to when the hotspot is clicked, alongside nextath and nextatv.
	 */
	public float nextfov = 0;
     /* 缩放*/
	public float scale = 1.0f;
    /* 透明度*/
	public float alpha = 1.0f;
     /* 精灵偏移 */
	public float yoffset = 0;

	/**
	 * true 表示精灵点位置会变形。
	 */
	public boolean distorted = false;
    /* 隐藏*/
	public boolean hidden = false;

	/**
	 * Only printed by toString here; nothing in these files reads it.
	 */
	public boolean checkrange = false;
    /* 拷贝隐藏*/
	public boolean copyhidden = false;

	/**
	 * Defaults to false, so the lower half is not shown unless the config sets it.
	 */
	public boolean isvrtiles = false; // vrtile 是否显示下半部分;

	@Override
	public String toString() {
		// Prints every field on its own line; used when PanoramaData dumps its hotspot list.
		String str = "\n hotspot:" + "\n name=" + name
				+ "\n ath=" + ath
				+ "\n atv=" + atv
				+ "\n eventtype=" + eventtype
				+ "\n eventarg=" + eventarg
				+ "\n style=" + style
				+ "\n stylearg=" + stylearg
				+ "\n locdata=" + locdata
				+ "\n nextath=" + nextath
				+ "\n nextatv=" + nextatv
				+ "\n nextfov=" + nextfov
				+ "\n scale=" + scale
				+ "\n alpha=" + alpha
				+ "\n yoffset=" + yoffset
				+ "\n distorted=" + distorted
				+ "\n hidden=" + hidden
				+ "\n checkrange=" + checkrange
				+ "\n copyhidden=" + copyhidden
				+ "\n isvrtiles=" + isvrtiles;
		return str;
	}


}

// pano点击触发的事件

// eventtype :

// 1.spawn

// eventarg： 表示点击触发的地址

// 2.traceroure 跳转

// eventarg： 跳转的Hs地址

// 3.text 文本气泡

// eventarg： countdown 的时间

// 4.image： 触发图片弹窗

// 5. 视频：触发视频播放弹窗
