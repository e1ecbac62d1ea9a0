/*
 * Plain holder of a brush size, color and jid string.
 */
package com.ali.painting.mode;

public class PaintInfo {
		public float size;
		public int color;
		public String jid;
}
