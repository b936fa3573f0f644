/*
 * Holds packed 0xRRGGBB colour constants and helpers that transform packed ARGB ints one channel
 * at a time. Each helper shifts a channel out, computes in 0..255 integer range, clamps where
 * needed and reassembles the int, keeping or forcing the alpha byte.
 */
package com.pellevio.gui;

public class Color {

	public static final int BLACK = 0;
	public static final int WHITE = 0xFFFFFF;
	public static final int LIGHT_GRAY = 0x909090;
	public static final int VERRY_LIGHT_GRAY = 0xB6B6B6;
	public static final int KHAKI = 0xF0E68C;
	public static final int PINK = 0xFFAFAF;
	public static final int DARK_GRAY = 0x505050;
	public static final int LINE = 0x707070;
	public static final int GRAY = 0x5F5F5F;
	public static final int SILVER = 0xC0C0C0;
	public static final int LIGHTER_GRAY = 0xACACAC;
	public static final int MAGENTA = 0xff0090;
	public static final int LIGHT_BLUE = 0xb0e2ff;
	public static final int NAVY_BLUE = 0x7483AC;
	public static final int SKY_BLUE = 0x00bfff;
	public static final int DARK_GREEN = 0x208020;
	public static final int YELLOW = 0xffff00;
	public static final int DARK_BLUE = 0x294184;
	public static final int BLUE = 0x0000ff;
	public static final int RED = 0xff0000;
	public static final int GREEN = 0x00ff00;
	public static final int VERY_DARK_BLUE = 0x000040;
	public static final int SANGRIA = 0x92000a;
	public static final int ORANGE = 0xffc800;

	public static final int SKY_BLUE1 = 0x1e90ff;
	public static final int SKY_BLUE4 = 0x00b2ee;

	public Color() {
	}

	public static int getRelativeColor(int rgb, int color) {
		// Adding 256 makes color a multiplier in 1/256 units: 0 leaves channels unchanged, 128
		// scales them by 1.5 and -256 turns them black. Each product is shifted right 8 and
		// clamped to 0..255, and alpha is copied.
		color += 256;
		return ((((rgb >> 24) & 0xff)) << 24)
				| ((Math.max(
						0,
						Math.min(
								(color * ((rgb >> 16) & 0xff)) >> 8,
								255)))) << 16
				| ((Math.max(
						0,
						Math.min(
								(color * ((rgb >> 8) & 0xff)) >> 8,
								255))) << 8)
				| ((Math.max(
						0,
						Math.min(
								(color * ((rgb >> 0) & 0xff)) >> 8,
								255))) << 0);
	}

	public static int desaturate(int rgb, float dMultiplier) {
		dMultiplier = Math.max(-1.0F, Math.min(dMultiplier, 1.0F));
		// The clamped factor, in 1/256 units, moves each channel toward the luminance gray
		// (weights 77+150+29 sum to 256): 1 gives full gray and negative values push channels away
		// from it.
		int i = (int) ((dMultiplier * 256F));
		int r = (rgb >> 16) & 0xff;
		int g = (rgb >> 8) & 0xff;
		int b = (rgb >> 0) & 0xff;
		int gray = (r * 77 + g * 150 + b * 29) >> 8;
		return (((rgb) & 0xff000000))
				| ((Math.max(
						0,
						Math.min(
								((r + ((i * (gray - r)) >> 8))),
								255)) << 16))
				| ((Math.max(
						0,
						Math.min(
								g + ((i * (gray - g)) >> 8),
								255)) << 8))
				| ((Math.max(
						0,
						Math.min(
								b + ((i * (gray - b)) >> 8),
								255)) << 0));
	}

	public static int alphaBlend(int final_argb, int base) {
		// Alpha 255 returns the colour unchanged and alpha 0 returns base made opaque. Otherwise
		// each channel is (a*fg+(255-a)*bg)/255, so alpha 128 with 200 over 0 gives 100, and the
		// result is opaque.
		switch ((final_argb >> 24) & 0xff) {
		case 255:
			return final_argb;
		case 0:
			return base | 0xff000000;
		default:
			int cAlpha = (final_argb >> 24) & 0xff;
			int ca = 255 - cAlpha;

			int r = (cAlpha * ((final_argb >> 16) & 0xff) + ca
					* ((base >> 16) & 0xff)) / 255;
			int g = (cAlpha * ((final_argb >> 8) & 0xff) + ca
					* ((base >> 8) & 0xff)) / 255;
			int b = (cAlpha * ((final_argb >> 0) & 0xff) + ca
					* ((base >> 0) & 0xff)) / 255;

			final_argb = 0xff000000 | (r << 16) | (g << 8) | (b << 0);
			break;
		}

		return final_argb;
	}

	public static int invert(int p_i_Rgb) {
		// Flips only the RGB bits and keeps alpha.
		return (p_i_Rgb & 0xff000000) | (~p_i_Rgb & 0x00ffffff);
	}
}
