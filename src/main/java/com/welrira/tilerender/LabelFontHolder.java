/*
 * Lazily builds and holds two font atlases: a Latin label font sized from dimension resources, and
 * a shield font built with the ShieldAtlasBuilder. init creates each atlas only while its field is
 * null, so repeated calls reuse them. getFront returns the label atlas and getBack the shield
 * atlas; both return null until init has run.
 */
package com.welrira.tilerender;

import android.content.Context;
import android.content.res.Resources;

import com.welrira.opengl.FontAtlas;
import com.welrira.opengl.ShieldAtlasBuilder;
import com.welrira.opengl.TextureCacheManager;
import com.welrira.Orange.R;
import com.welrira.j.contracts.ShaderHolder;

public final class LabelFontHolder implements ShaderHolder
{
	private final TextureCacheManager fontLoader;
	private final Resources resources;
	private final ShieldAtlasBuilder glyphSource;
	private FontAtlas labelFont;
	private FontAtlas shieldFont;

	public LabelFontHolder(TextureCacheManager loader, Context context, ShieldAtlasBuilder builder)
	{
		this.fontLoader = loader;
		this.resources = context.getResources();
		this.glyphSource = builder;
	}

	@Override
	public final void init()
	{
		// Each atlas is checked on its own. If one create call throws, its field stays null and
		// the next init tries it again, while an atlas already built is kept.
		if (this.labelFont == null)
		{
			Resources resources = this.resources;
			TextureCacheManager fontLoader = this.fontLoader;
			float fontSize = resources.getDimension(R.dimen.label_font_size);
			float quality = resources.getDimension(R.dimen.label_glow_size);
			this.labelFont = FontAtlas.createLatin(fontLoader, fontSize, quality);
		}

		if (this.shieldFont == null)
		{
			this.shieldFont = FontAtlas.create(this.fontLoader, 
				this.resources.getDimension(R.dimen.shield_font_size), 
				this.glyphSource);
		}
	}

	@Override
	public final FontAtlas getFront()
	{
		return labelFont;
	}

	@Override
	public final FontAtlas getBack()
	{
		return shieldFont;
	}
}
