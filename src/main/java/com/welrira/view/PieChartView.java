/*
 * Draws a DecoView donut for a fraction between 0 and 1, with a centre value line, a centre
 * caption and an outer caption. Styled attributes supply the captions, line widths, track and
 * foreground colours, optional per-level colours and bounds, the value text size and centring.
 * Each setValue rebuilds the chart as a full track plus an arc coloured by colorForValue. That
 * arc's progress callbacks write the running percentage into the centre line. A listener set
 * through setClickableText replaces that percentage with "?" and stops its updates.
 */
package com.welrira.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.welrira.Orange.R;
import com.welrira.utils.Formatter;

public class PieChartView extends LinearLayout implements SeriesItem.SeriesItemListener {
	/**
	 * View.inflate with a non-null root returns that root, so this is the PieChartView itself.
	 */
	private View layoutRoot;
	private DecoView chart;
	/**
	 * Centre line that shows the animated percentage, or "?" while clickable.
	 */
	private TextView innerText1View;
	private TextView innerText2View;
	private TextView externalTextView;
	private CharSequence innerText;
	private CharSequence outerText;
	private float innerLineWidth;
	private float outerLineWidth;
	private boolean showInnerText;
	private boolean showPercentage;
	private int trackColor;
	private int foregroundColor;
	private float value;
	/**
	 * True while a click listener is set through setClickableText; it stops the percentage
	 * updates.
	 */
	private volatile boolean clickable;
	/**
	 * Parallel to levelLowerBounds: colorForValue scans both from the last index down and returns
	 * the colour whose bound is first reached.
	 */
	private int[] levelColors;
	private int[] levelLowerBounds;
	private boolean centerChart;

	public PieChartView(Context context) {
		this(context, null);
	}

	public PieChartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		layoutRoot = inflate(context, R.layout.pie_chart_layout, this);

		chart = (DecoView) layoutRoot.findViewById(R.id._chart);
		innerText1View = (TextView) layoutRoot.findViewById(R.id.chart_inner_text1);
		innerText2View = (TextView) layoutRoot.findViewById(R.id.chart_inner_text2);
		externalTextView = (TextView) layoutRoot.findViewById(R.id.chart_external_text);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PieChartView);
		showInnerText = typedArray.getBoolean(11, true);
		innerText = typedArray.getText(7);
		outerText = typedArray.getText(8);

		setInnerText(innerText);
		setOuterText(outerText);
		innerText1View.setVisibility(showInnerText ? VISIBLE : INVISIBLE);
		innerText1View.setEnabled(showInnerText);
		outerLineWidth = typedArray.getDimension(3, getResources().getDimension(R.dimen.chart_default));
		// The inner width defaults to the outer one, which defaults to the chart_default
		// dimension.
		innerLineWidth = typedArray.getDimension(2, outerLineWidth);
		showPercentage = typedArray.getBoolean(9, true);
		trackColor = typedArray.getColor(1, ContextCompat.getColor(getContext(), R.color.navi_extra_grey_light));
		foregroundColor = typedArray.getColor(4, ContextCompat.getColor(getContext(), R.color.navi_default));

		// 0 means no resource was given, leaving the array null so colorForValue falls back to
		// foregroundColor.
		int levelColors = typedArray.getResourceId(5, 0);
		if (levelColors != 0) {
			this.levelColors = getContext().getResources().getIntArray(levelColors);
		}

		int levelBounds = typedArray.getResourceId(6, 0);
		if (levelBounds != 0) {
			this.levelLowerBounds = getContext().getResources().getIntArray(levelBounds);
		}
		centerChart = typedArray.getBoolean(0, false);

		float valueSize = typedArray.getDimension(10, getResources().getDimension(R.dimen.pie_chart_value_default));
		typedArray.recycle();

		// The dimension was read in pixels, so it is applied in pixels.
		innerText1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize);
	}

	/**
	 * Blank text hides the caption with GONE so it takes no space.
	 */
	public void setInnerText(CharSequence innerText) {
		this.innerText = innerText;
		innerText2View.setText(innerText);
		if (Formatter.isBlank(innerText)) {
			innerText2View.setVisibility(GONE);
		} else {
			innerText2View.setVisibility(VISIBLE);
		}
	}

	public void setOuterText(CharSequence outerText) {
		this.outerText = outerText;
		externalTextView.setText(outerText);

		if (Formatter.isBlank(outerText)) {
			externalTextView.setVisibility(GONE);
		} else {
			externalTextView.setVisibility(VISIBLE);
		}
	}

	/**
	 * value is a fraction of the full circle, as both series use range 0 to 1; for example, 0.75
	 * animates the arc to three quarters over one second. Colours and widths are read here, so
	 * setters for them take effect only on the next call.
	 */
	public void setValue(float value) {
		this.value = value;
		// Create background track
		chart.configureAngles(360, 0);
		chart.executeReset();
		chart.deleteAll();

		// Track series; the first event below sets it to full at once.
		SeriesItem seriesItem1 = new SeriesItem.Builder(trackColor)
				.setRange(0, 1, 0)
				.setInitialVisibility(true)
				.setLineWidth(innerLineWidth)
				.build();

		int series1Index = chart.addSeries(seriesItem1);

		// Starts hidden; the second event animates it from 0 to value.
		SeriesItem seriesItem2 = new SeriesItem.Builder(colorForValue(this.value))
				.setRange(0, 1, 0)
				.setInitialVisibility(false)
				.setLineWidth(outerLineWidth)
				.setChartStyle(SeriesItem.ChartStyle.STYLE_DONUT)
				.build();

		int series2Index = chart.addSeries(seriesItem2);

		// This arc's progress reaches onSeriesItemAnimationProgress.
		seriesItem2.addArcSeriesItemListener(this);

		chart.addEvent(new DecoEvent.Builder(1.0F).setIndex(series1Index).setDuration(0).setDelay(0).build());
		chart.addEvent(new DecoEvent.Builder(this.value).setIndex(series2Index).setDuration(1000).setDelay(0).build());
	}

	@Override
	public void onSeriesItemDisplayProgress(float percentComplete) {
	}

	/**
	 * currentPosition is the arc's running fraction; for example, 0.426 shows "43%", or "43" with
	 * percentages off.
	 */
	@Override
	public void onSeriesItemAnimationProgress(float percentComplete, float currentPosition) {
		if (showInnerText && !clickable) {
			innerText1View.setText(Formatter.formatLocalized(getContext(), "%.0f%s", currentPosition * 100, (showPercentage ? "%" : "")));
		}
	}

	public void setForegroundColorResource(@ColorRes int colorId) {
		foregroundColor = ContextCompat.getColor(getContext(), colorId);
	}

	public void setForegroundColor(@ColorInt int color) {
		this.foregroundColor = color;
	}

	public void setForegroundLevelsColors(int[] colors) {
		levelColors = colors;
	}

	public void setForegroundLevelsLowerBounds(int[] bins) {
		levelLowerBounds = bins;
	}

	public void setInnerTextColor(@ColorInt int color) {
		innerText2View.setTextColor(color);
	}

	public void setOuterTextColor(@ColorInt int color) {
		externalTextView.setTextColor(color);
	}

	public void setPercentageEnabled(boolean useClipart) {
		this.showPercentage = useClipart;
	}

	/**
	 * A non-null listener shows "?" and freezes the percentage; null clears the text, which the
	 * next animation fills again.
	 */
	public void setClickableText(OnClickListener listener) {
		this.clickable = listener != null;
		innerText1View.setText(clickable ? "?" : null);
		setOnClickListener(listener);
	}

	/**
	 * Routes clicks to the centre line and the chart rather than to this layout.
	 */
	@Override
	public void setOnClickListener(@Nullable OnClickListener l) {
		innerText1View.setOnClickListener(l);
		chart.setOnClickListener(l);
	}

	/**
	 * After the normal pass, a non-square result is squared to the chart's smaller measured side,
	 * but only when centerChart is set. For example, a chart measured at 300x200 makes the view
	 * 200x200, centred horizontally when its params are LinearLayout ones.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		DecoView decoView = chart;
		if (layoutRoot.getMeasuredHeight() != layoutRoot.getMeasuredWidth()) {
			int minDimens = Math.min(decoView.getMeasuredHeight(), decoView.getMeasuredWidth());
			final ViewGroup.LayoutParams layoutParams = layoutRoot.getLayoutParams() instanceof LayoutParams
					? new LayoutParams(layoutRoot.getLayoutParams()) : layoutRoot.getLayoutParams();
			if (centerChart) {
				if (layoutParams instanceof LayoutParams) {
					((LayoutParams) layoutParams).gravity = Gravity.CENTER_HORIZONTAL;
				}
				layoutParams.height = minDimens;
				layoutParams.width = minDimens;
				layoutRoot.setLayoutParams(layoutParams);
			}
		}
	}

	/**
	 * Returns the colour at the highest index whose lower bound is at most the rounded percentage;
	 * for example, bounds {0, 50, 80} with value 0.65 give 65, skip 80 and return levelColors[1].
	 * Missing or mismatched arrays, or a percentage below every bound, give foregroundColor.
	 */
	private int colorForValue(float value) {
		if (levelColors == null || levelLowerBounds == null || levelColors.length != levelLowerBounds.length) {
			return foregroundColor;
		}
		int level = levelLowerBounds.length - 1;
		while (level >= 0) {
			if (levelLowerBounds[level] <= Math.round(value * 100)) {
				return levelColors[level];
			}
			level--;
		}
		return foregroundColor;
	}
}
