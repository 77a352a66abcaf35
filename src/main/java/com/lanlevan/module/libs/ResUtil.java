package com.lanlevan.module.libs;

import com.player.panoplayer.utils.ResourceUtil;

/**
 * Resource ids looked up by name.
 */
public class ResUtil extends ResourceUtil {
}
