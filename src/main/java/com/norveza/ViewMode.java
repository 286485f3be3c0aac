/*
 * Page display modes; loadPreferences sets only AUTO_DETECT or WEB, from a boolean setting.
 */
package com.norveza;

/**
 * Any mode except WEB runs pages with JavaScript and autoplay on.
 */
public enum ViewMode {
	AUTO_DETECT, ARTICLE, WEB;
}
