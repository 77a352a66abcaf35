/*
 * Plugin variant whose only work is a native initialisation call when it is constructed; close and
 * refresh do nothing, and it reports no metadata or codec info.
 */
package com.player.panoplayer.plugin;

import com.player.panoplayer.enitity.CodecExtInfo;
import com.player.panoplayer.enitity.PluginMetaData;

public class ImagePlugin extends Plugin
{
	public static final String IMAGE_PLUGIN_DESCRIPTION = "image_plugin";
	
	public ImagePlugin()
	{
		// Passes a fixed directory path to the native side for debug output.
		_init("/mnt/sdcard/tmp/");
	}
	
	private native void _init(String debugPrintPath);

	@Override
	public void close() 
	{
		
	}

	@Override
	public void refresh() 
	{

	}

	@Override
	public String getDescription() 
	{	
		return IMAGE_PLUGIN_DESCRIPTION;
	}

	@Override
	public PluginMetaData[] getMetaDatas() 
	{
		return null;
	}

	@Override
	public CodecExtInfo[] getCodecExtInfos() 
	{
		return null;
	}
}
