/*
 * Shows a user's asset summary on two swipeable pages: a pie chart of four account amounts with a
 * slide-in panel, and a four-bar chart whose bars grow step by step. onCreate builds and sizes
 * every view through initView, then loadData sends two GET requests whose JSON handlers fill the
 * pie's items array and the four bar values. The two requests share the getCount counter and the
 * proDialog progress dialog. One Handler drives four Runnables that each grow one bar and count up
 * its label. Clicks, page changes and pie selections update labels, the panel and the highlighted
 * page dot.
 */
package com.obvilor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalberia.piechart.OnPieChartItemSelectedLinstener;
import com.jalberia.piechart.PieChartView;
import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;
import com.obvilor.adapter.PagerViewAdapter;
import com.obvilor.util.MyApplication;
import com.obvilor.util.MyHttpRestClient;

import java.util.ArrayList;

import me.dawson.kisstools.utils.DeviceUtil;
import me.dawson.kisstools.utils.JSONUtil;
import me.dawson.kisstools.utils.MessageHelper;
import me.dawson.kisstools.utils.MsgToastUtil;
import me.dawson.kisstools.utils.NetworkHelper;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the back button, the two panel toggle buttons and the
 * four legend rows, and its own page-change listener for the ViewPager.
 */
public class MyAssets extends Activity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	/**
	 * Holds the two inflated pages: view_myassets_sub1, the pie page, at index 0 and
	 * view_myassets_sub2, the bar page, at index 1.
	 */
	private ViewPager vp_viewpage;
	/**
	 * Row of page-indicator dots; onPageSelected relies on child i being the dot for page i.
	 */
	private LinearLayout viewgroup;
	/**
	 * Panel that showhide slides in and out; layout_subview_temp is made visible whenever this
	 * panel is hidden, and invisible whenever it is shown.
	 */
	private LinearLayout layout_subview;
	private LinearLayout layout_subview_temp;
	private RelativeLayout layout_sub1;

	// 控件声明
	private TextView title;
	/**
	 * lbl_type, lbl_percent and lbl_interest are rewritten by the pie selection listener each time
	 * a slice is selected.
	 */
	private TextView lbl_type;
	private TextView lbl_percent;
	private TextView lbl_interest;
	private TextView lbl_allassets;
	private TextView lbl_dsbj1;
	private TextView lbl_dslx1;
	private TextView lbl_dsbj2;
	private TextView lbl_dslx2;
	private ImageButton btn_bar_left;
	private ImageButton btn_type1;
	private ImageButton btn_type2;
	/**
	 * Selecting a slice, or calling setShowItem from code, fires the listener set in initView.
	 */
	private PieChartView parbar_view;

	private TextView lbl_type1;
	private TextView lbl_type2;
	private TextView lbl_type3;
	private TextView lbl_type4;

	private LinearLayout layout_type1;
	private LinearLayout layout_type2;
	private LinearLayout layout_type3;
	private LinearLayout layout_type4;
	private TextView lbl_tips;
	private View view_line_1;
	private View view_line_2;
	private View view_line_3;
	private View view_line_4;
	private View view_line_5;

	private View view_column_1;
	private View view_column_2;
	private View view_column_3;
	private View view_column_4;

	private TextView lbl_tips_1;
	private TextView lbl_tips_2;
	private TextView lbl_tips_3;
	private TextView lbl_tips_4;

	/**
	 * Bar-chart container; initView sets its height to layout_columnHeight and spaces the five
	 * grid lines inside it.
	 */
	private RelativeLayout layout_column;

	/**
	 * Pie slice sizes in position order: 0 from fSjje, 1 from fDjje, 2 from dslx, 3 from dsbj.
	 * Until data arrives each is 1.0 against a total of 4, giving four equal slices. After
	 * loading, a zero amount is stored as 0.001f.
	 */
	private float[] items = new float[4];
	/**
	 * Non-null only while the loading dialog is showing; the request handlers dismiss it and set
	 * it back to null.
	 */
	private ProgressDialog proDialog = null;

	/**
	 * width_A is four fifths of the screen width and width_B the remaining fifth; showhide slides
	 * the panel between these X offsets. Example: a 1080 px screen gives 864 and 216.
	 */
	private int width_A;
	private int width_B;
	/**
	 * Height in pixels of the bar-chart area; both the grid spacing and the tallest possible bar
	 * are derived from it.
	 */
	private int layout_columnHeight;
	/**
	 * True while the slide-in panel is shown; showhide flips it, and onClick reads it so each
	 * toggle button moves the panel only one way.
	 */
	private boolean isSubViewShow = false;

	// 逐步绘制获取的值
	private double wsbbj;
	private double wsblx;
	private double zdbbj;
	private double zdblx;

	// Handler实现延时逐步更新控件显示。
	private static final int Tips_Step = 200;
	/**
	 * On every tick, which comes delayMilis (5 ms) after the last, a bar grows by Step pixels and
	 * its label counter grows by Tips_Step (200).
	 */
	private static final int Step = 5;
	private static final int delayMilis = 5;
	/**
	 * Target pixel heights of the four bars, computed when the lcfb response arrives, with a floor
	 * of 10 dp.
	 */
	private int theViewHeight_1 = 0;
	private int theViewHeight_2 = 0;
	private int theViewHeight_3 = 0;
	private int theViewHeight_4 = 0;
	/**
	 * Current animated bar heights; each is reset to 0 just before its runnable is posted.
	 */
	private int theViewHeight_1_Step = 0;
	private int theViewHeight_2_Step = 0;
	private int theViewHeight_3_Step = 0;
	private int theViewHeight_4_Step = 0;

	/**
	 * Number of finished requests, successful or failed. It starts at zero and is not reset here;
	 * loadData runs once, from onCreate.
	 */
	private int getCount = 0;
	/**
	 * Total from zhze. The pie listener divides slice sizes by it, and while it is 0 the listener
	 * shows 0.00 instead.
	 */
	private float allAmt = 0.0f;

	/**
	 * Counters shown on the bar labels while the bars grow. They rise by 200 per tick whatever the
	 * bar's height.
	 */
	private int tips_Step_1 = 0;
	private int tips_Step_2 = 0;
	private int tips_Step_3 = 0;
	private int tips_Step_4 = 0;
	/**
	 * Built on the thread that constructs the activity, the main thread, so the posted runnables
	 * run there and may change views.
	 */
	private Handler handler = new Handler();
	/**
	 * Grows view_column_1 by Step pixels per tick and shows the tick counter on lbl_tips_1 until
	 * the bar reaches theViewHeight_1. Example: a 448 px target takes 90 ticks, since 5 × 90 = 450
	 * ≥ 448. With wsbbj at 5000, the counter passes it on tick 25, and from then on the label
	 * shows 5000.00.
	 */
	private Runnable runnable1 = new Runnable() {
		@SuppressLint("DefaultLocale")
		@Override
		public void run() {
			theViewHeight_1_Step = theViewHeight_1_Step + Step;
			// A new LayoutParams object each tick keeps the 40 dp width and sets only the grown
			// height.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DeviceUtil.dp2px(40), theViewHeight_1_Step);
			view_column_1.setLayoutParams(params);
			view_column_1.invalidate();

			tips_Step_1 = tips_Step_1 + Tips_Step;
			String str = "";
			// Once the counter reaches the real amount, the real amount is shown, so the label
			// never runs past it.
			if (tips_Step_1 >= wsbbj) {
				if (wsbbj > 10000) {
					str = String.format("%.2f万", wsbbj / 10000.0);
				} else {
					str = String.format("%.2f", wsbbj);
				}
			} else {
				// Counters above 10000 are shown in units of 万. Example: a counter of 12000 shows
				// 1.20万.
				if (tips_Step_1 > 10000) {
					str = String.format("%.2f万", tips_Step_1 * 1.0 / 10000.0);
				} else {
					str = String.format("%.2f", tips_Step_1 * 1.0);
				}
			}
			lbl_tips_1.setText(str);

			// The bar's height, not the counter, decides when to stop. The label is then set to
			// the exact amount, even if the counter had not yet reached it.
			if (theViewHeight_1_Step >= theViewHeight_1) {
				if (wsbbj > 10000.0) {
					str = String.format("%.2f万", wsbbj / 10000.0);
				} else {
					str = String.format("%.2f", wsbbj);
				}
				lbl_tips_1.setText(str);
				// Drops any pending post of this runnable; since it is not posted again, the
				// animation of this bar ends.
				handler.removeCallbacks(this);
			} else {
				handler.postDelayed(this, delayMilis);
			}
		}
	};
	/**
	 * Same steps as runnable1, applied to view_column_2 and lbl_tips_2 against theViewHeight_2 and
	 * wsblx.
	 */
	private Runnable runnable2 = new Runnable() {
		@SuppressLint("DefaultLocale")
		@Override
		public void run() {
			theViewHeight_2_Step = theViewHeight_2_Step + Step;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DeviceUtil.dp2px(40), theViewHeight_2_Step);
			view_column_2.setLayoutParams(params);
			view_column_2.invalidate();

			tips_Step_2 = tips_Step_2 + Tips_Step;
			String str = "";
			if (tips_Step_2 >= wsblx) {
				if (wsblx > 10000) {
					str = String.format("%.2f万", wsblx / 10000.0);
				} else {
					str = String.format("%.2f", wsblx);
				}
			} else {
				if (tips_Step_2 > 10000) {
					str = String.format("%.2f万", tips_Step_2 * 1.0 / 10000.0);
				} else {
					str = String.format("%.2f", tips_Step_2 * 1.0);
				}
			}
			lbl_tips_2.setText(str);

			if (theViewHeight_2_Step >= theViewHeight_2) {
				if (wsblx > 10000.0) {
					str = String.format("%.2f万", wsblx / 10000.0);
				} else {
					str = String.format("%.2f", wsblx);
				}
				lbl_tips_2.setText(str);
				handler.removeCallbacks(this);
			} else {
				handler.postDelayed(this, delayMilis);
			}
		}
	};
	/**
	 * Same steps as runnable1, applied to view_column_3 and lbl_tips_3 against theViewHeight_3 and
	 * zdbbj.
	 */
	private Runnable runnable3 = new Runnable() {
		@SuppressLint("DefaultLocale")
		@Override
		public void run() {
			theViewHeight_3_Step = theViewHeight_3_Step + Step;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DeviceUtil.dp2px(40), theViewHeight_3_Step);
			view_column_3.setLayoutParams(params);
			view_column_3.invalidate();

			tips_Step_3 = tips_Step_3 + Tips_Step;
			String str = "";
			if (tips_Step_3 >= zdbbj) {
				if (zdbbj > 10000) {
					str = String.format("%.2f万", zdbbj / 10000.0);
				} else {
					str = String.format("%.2f", zdbbj);
				}
			} else {
				if (tips_Step_3 > 10000) {
					str = String.format("%.2f万", tips_Step_3 * 1.0 / 10000.0);
				} else {
					str = String.format("%.2f", tips_Step_3 * 1.0);
				}
			}
			lbl_tips_3.setText(str);

			if (theViewHeight_3_Step >= theViewHeight_3) {
				if (zdbbj > 10000.0) {
					str = String.format("%.2f万", zdbbj / 10000.0);
				} else {
					str = String.format("%.2f", zdbbj);
				}
				lbl_tips_3.setText(str);
				handler.removeCallbacks(this);
			} else {
				handler.postDelayed(this, delayMilis);
			}
		}
	};
	/**
	 * Same steps as runnable1, applied to view_column_4 and lbl_tips_4 against theViewHeight_4 and
	 * zdblx.
	 */
	private Runnable runnable4 = new Runnable() {
		@SuppressLint("DefaultLocale")
		@Override
		public void run() {
			theViewHeight_4_Step = theViewHeight_4_Step + Step;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DeviceUtil.dp2px(40), theViewHeight_4_Step);
			view_column_4.setLayoutParams(params);
			view_column_4.invalidate();

			tips_Step_4 = tips_Step_4 + Tips_Step;
			String str = "";
			if (tips_Step_4 >= zdblx) {
				if (zdblx > 10000) {
					str = String.format("%.2f万", zdblx / 10000.0);
				} else {
					str = String.format("%.2f", zdblx);
				}
			} else {
				if (tips_Step_4 > 10000) {
					str = String.format("%.2f万", tips_Step_4 * 1.0 / 10000.0);
				} else {
					str = String.format("%.2f", tips_Step_4 * 1.0);
				}
			}
			lbl_tips_4.setText(str);

			if (theViewHeight_4_Step >= theViewHeight_4) {
				if (zdblx > 10000.0) {
					str = String.format("%.2f万", zdblx / 10000.0);
				} else {
					str = String.format("%.2f", zdblx);
				}
				lbl_tips_4.setText(str);
				handler.removeCallbacks(this);
			} else {
				handler.postDelayed(this, delayMilis);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_myassets);
		// initView must run before loadData, because loadData writes to the labels and reads the
		// sizes that initView sets.
		initView();
		loadData();
	}

	// 初始化
	@SuppressLint({ "InflateParams", "SetJavaScriptEnabled", "InlinedApi" })
	@SuppressWarnings("deprecation")
	private void initView() {
		// The order of this list sets the page order, which the dot indices and the title switch
		// in onPageSelected depend on.
		ArrayList<View> views = new ArrayList<View>();
		LayoutInflater mLi = LayoutInflater.from(this);
		View view1 = mLi.inflate(R.layout.view_myassets_sub1, null); // 总资产
		View view2 = mLi.inflate(R.layout.view_myassets_sub2, null); // 理财分部
		views.add(view1);
		views.add(view2);

		btn_bar_left = (ImageButton) findViewById(R.id.btn_bar_left);
		// Views inside the two pages are looked up on view1 and view2, because those pages are not
		// attached to the activity window yet.
		btn_type1 = (ImageButton) view1.findViewById(R.id.btn_type1);
		btn_type2 = (ImageButton) view1.findViewById(R.id.btn_type2);

		title = (TextView) findViewById(R.id.title);
		lbl_type = (TextView) view1.findViewById(R.id.lbl_type);
		lbl_percent = (TextView) view1.findViewById(R.id.lbl_percent);
		lbl_interest = (TextView) view1.findViewById(R.id.lbl_interest);
		lbl_allassets = (TextView) view1.findViewById(R.id.lbl_allassets);

		lbl_dsbj1 = (TextView) view2.findViewById(R.id.lbl_dsbj1);
		lbl_dslx1 = (TextView) view2.findViewById(R.id.lbl_dslx1);
		lbl_dsbj2 = (TextView) view2.findViewById(R.id.lbl_dsbj2);
		lbl_dslx2 = (TextView) view2.findViewById(R.id.lbl_dslx2);

		lbl_type1 = (TextView) view1.findViewById(R.id.lbl_type1);
		lbl_type2 = (TextView) view1.findViewById(R.id.lbl_type2);
		lbl_type3 = (TextView) view1.findViewById(R.id.lbl_type3);
		lbl_type4 = (TextView) view1.findViewById(R.id.lbl_type4);
		lbl_tips = (TextView) view1.findViewById(R.id.lbl_tips);
		viewgroup = (LinearLayout) findViewById(R.id.viewgroup);
		layout_subview = (LinearLayout) view1.findViewById(R.id.layout_subview);
		layout_subview_temp = (LinearLayout) view1
				.findViewById(R.id.layout_subview_temp);
		layout_sub1 = (RelativeLayout) view1.findViewById(R.id.layout_sub1);

		vp_viewpage = (ViewPager) findViewById(R.id.vp_viewpage);
		parbar_view = (PieChartView) view1.findViewById(R.id.parbar_view);
		layout_type1 = (LinearLayout) view1.findViewById(R.id.layout_type1);
		layout_type2 = (LinearLayout) view1.findViewById(R.id.layout_type2);
		layout_type3 = (LinearLayout) view1.findViewById(R.id.layout_type3);
		layout_type4 = (LinearLayout) view1.findViewById(R.id.layout_type4);

		layout_column = (RelativeLayout) view2.findViewById(R.id.layout_column);
		view_line_1 = view2.findViewById(R.id.view_line_1);
		view_line_2 = view2.findViewById(R.id.view_line_2);
		view_line_3 = view2.findViewById(R.id.view_line_3);
		view_line_4 = view2.findViewById(R.id.view_line_4);
		view_line_5 = view2.findViewById(R.id.view_line_5);

		view_column_1 = view2.findViewById(R.id.view_column_1);
		view_column_2 = view2.findViewById(R.id.view_column_2);
		view_column_3 = view2.findViewById(R.id.view_column_3);
		view_column_4 = view2.findViewById(R.id.view_column_4);

		lbl_tips_1 = (TextView) view2.findViewById(R.id.lbl_tips_1);
		lbl_tips_2 = (TextView) view2.findViewById(R.id.lbl_tips_2);
		lbl_tips_3 = (TextView) view2.findViewById(R.id.lbl_tips_3);
		lbl_tips_4 = (TextView) view2.findViewById(R.id.lbl_tips_4);

		parbar_view
				.setOnItemSelectedListener(new OnPieChartItemSelectedLinstener() {
					@Override
					public void onPieChartItemSelected(PieChartView parBarView,
							int position, String itemName, float itemSize,
							float ratio, boolean isFromLegend,
							float sweepAngleCount) {
						// position is also the index into items. Each case labels the slice and
						// shows its share of allAmt. Example: items[position] of 2500 with allAmt
						// of 10000 shows 25.00% and 2500.00.
						switch (position) {
						case 0: // 可用余额
							lbl_type.setText("可用余额");
							lbl_tips.setText("可用余额");
							// 0.001f is the value loadData stores for a zero amount, so it is
							// shown as 0.00 rather than as a tiny share.
							if (allAmt == 0 || items[position] == 0.001f) {
								lbl_percent.setText("0.00%");
								lbl_interest.setText("0.00");
							} else {
								lbl_percent
										.setText(String
												.format("%.2f",
														(items[position] * 100)
																/ allAmt)
												+ "%");
								lbl_interest.setText(String.format("%.2f",
										items[position]));
							}
							break;
						case 1:// 冻结金额
							lbl_type.setText("冻结金额");
							lbl_tips.setText("冻结金额");
							if (allAmt == 0 || items[position] == 0.001f) {
								lbl_percent.setText("0.00%");
								lbl_interest.setText("0.00");
							} else {
								lbl_percent
										.setText(String
												.format("%.2f",
														(items[position] * 100)
																/ allAmt)
												+ "%");
								lbl_interest.setText(String.format("%.2f",
										items[position]));
							}
							break;
						case 2:
							lbl_type.setText("待收利息");
							lbl_tips.setText("待收利息");
							if (allAmt == 0 || items[position] == 0.001f) {
								lbl_percent.setText("0.00%");
								lbl_interest.setText("0.00");
							} else {
								lbl_percent
										.setText(String
												.format("%.2f",
														(items[position] * 100)
																/ allAmt)
												+ "%");
								lbl_interest.setText(String.format("%.2f",
										items[position]));
							}
							break;
						case 3:
							lbl_type.setText("待收本金");
							lbl_tips.setText("待收本金");
							if (allAmt == 0 || items[position] == 0.001f) {
								lbl_percent.setText("0.00%");
								lbl_interest.setText("0.00");
							} else {
								lbl_percent
										.setText(String
												.format("%.2f",
														(items[position] * 100)
																/ allAmt)
												+ "%");
								lbl_interest.setText(String.format("%.2f",
										items[position]));
							}
							break;
						default:
							break;
						}
					}
				});

		// 添加ViewGroup
		viewgroup.addView(getImageView(0));
		// The dots are added in page order, so dot 0, which getImageView highlights, matches the
		// first page shown.
		viewgroup.addView(getImageView(1));
		PagerViewAdapter pagerViewAdapter = new PagerViewAdapter(views);
		vp_viewpage.setAdapter(pagerViewAdapter);

		// All sizes below come from the screen width in pixels. Example: with a width of 1080,
		// width_A is 864, width_B is 216 and width_C is (864 - 216) / 2 = 324.
		int windowWidth = DeviceUtil.getWidth_px();
		width_A = (int) (windowWidth * 4.0 / 5.0);
		width_B = windowWidth - width_A;
		int width_C = (width_A - width_B) / 2;

		// 总资产饼形区域
		RelativeLayout.LayoutParams Params_parbar = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The pie chart wraps its content and is centred in its RelativeLayout parent.
		Params_parbar.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		parbar_view.setLayoutParams(Params_parbar);
		parbar_view.invalidate();

		// 饼图区域中间圆形
		RelativeLayout.LayoutParams Params_sub1 = new RelativeLayout.LayoutParams(
				(width_A - width_B) * 2 / 3, (width_A - width_B) * 2 / 3);
		// The inner circle is a square two thirds of width_A - width_B on each side, centred over
		// the pie; at 1080 px that is 432 px.
		Params_sub1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		layout_sub1.setLayoutParams(Params_sub1);
		layout_sub1.invalidate();

		// The panel is width_A wide, so with its offset at width_B its right edge lines up with
		// the screen edge.
		RelativeLayout.LayoutParams params_subView = new RelativeLayout.LayoutParams(
				width_A, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout_subview.setLayoutParams(params_subView);
		layout_subview.invalidate();

		// A 10 ms move by width_A with fillAfter leaves the panel drawn off to the right. This is
		// the hidden state that showhide expects while isSubViewShow is false.
		Animation animation = new TranslateAnimation(0, width_A, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(10);
		layout_subview.startAnimation(animation);
		layout_subview.setVisibility(View.INVISIBLE);
		isSubViewShow = false;
		// Colour i paints slice i, so this order must match the order of items.
		String[] itemColors = new String[4]; // 各区域颜色
		itemColors[0] = "#ff6460";
		itemColors[1] = "#f41436";
		itemColors[2] = "#ff4e00";
		itemColors[3] = "#ffad00";

		// Four equal placeholder sizes, summing to the total of 4 set below, fill the chart until
		// data arrives.
		items[0] = 1.0f;
		items[1] = 1.0f;
		items[2] = 1.0f;
		items[3] = 1.0f;
		parbar_view.setTotal(4); // 占全部总资产百分比总和
		parbar_view.setAnimEnabled(true);
		parbar_view.setItemsSizes(items);
		parbar_view.setItemsColors(itemColors);
		parbar_view.setRotateSpeed(4f);
		// The radius is width_C, half the gap between the two widths; 324 px on a 1080 px screen.
		parbar_view.setRaduis(width_C);
		parbar_view.setStrokeWidth(0);
		parbar_view.setRotateWhere(1);
		parbar_view.setSeparateDistence(0.0f);
		// Selects slice 0 at start, which also fires the selection listener and fills the labels
		// for that slice.
		parbar_view.setShowItem(0, true, true);

		// Example: on a 1080 px screen where 20 dp is 60 px, the area is (1080 - 60) × 2 / 3 = 680
		// px high and the grid spacing is (680 - 60) / 5 = 124 px.
		layout_columnHeight = (int) ((windowWidth - DeviceUtil.dp2px(20)) * 2.0 / 3.0);
		int equallyHeight = (int) ((layout_columnHeight - DeviceUtil
				.dp2px(20)) * 1.0 / 5.0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, layout_columnHeight);
		layout_column.setLayoutParams(params);
		layout_column.invalidate();

		// The five 1 px grid lines form a chain: the first sits equallyHeight from the top and
		// each of the others sits equallyHeight below the line before it.
		RelativeLayout.LayoutParams params_view1 = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		params_view1.topMargin = equallyHeight;
		view_line_1.setLayoutParams(params_view1);
		view_line_1.invalidate();

		RelativeLayout.LayoutParams params_view2 = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		params_view2.topMargin = equallyHeight;
		params_view2.addRule(RelativeLayout.BELOW, R.id.view_line_1);
		view_line_2.setLayoutParams(params_view2);
		view_line_2.invalidate();

		RelativeLayout.LayoutParams params_view3 = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		params_view3.topMargin = equallyHeight;
		params_view3.addRule(RelativeLayout.BELOW, R.id.view_line_2);
		view_line_3.setLayoutParams(params_view3);
		view_line_3.invalidate();

		RelativeLayout.LayoutParams params_view4 = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		params_view4.topMargin = equallyHeight;
		params_view4.addRule(RelativeLayout.BELOW, R.id.view_line_3);
		view_line_4.setLayoutParams(params_view4);
		view_line_4.invalidate();

		RelativeLayout.LayoutParams params_view5 = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		params_view5.topMargin = equallyHeight;
		params_view5.addRule(RelativeLayout.BELOW, R.id.view_line_4);
		view_line_5.setLayoutParams(params_view5);
		view_line_5.invalidate();

		// All four bars share one 40 × 10 dp LayoutParams object at first; the runnables later
		// give each bar its own.
		LinearLayout.LayoutParams params_View = new LinearLayout.LayoutParams(
				DeviceUtil.dp2px(40), DeviceUtil.dp2px(10));
		view_column_1.setLayoutParams(params_View);
		view_column_2.setLayoutParams(params_View);
		view_column_3.setLayoutParams(params_View);
		view_column_4.setLayoutParams(params_View);
		view_column_1.invalidate();
		view_column_2.invalidate();
		view_column_3.invalidate();
		view_column_4.invalidate();

		btn_bar_left.setOnClickListener(this);
		btn_type1.setOnClickListener(this);
		btn_type2.setOnClickListener(this);
		vp_viewpage.setOnPageChangeListener(this);

		layout_type1.setOnClickListener(this);
		layout_type2.setOnClickListener(this);
		layout_type3.setOnClickListener(this);
		layout_type4.setOnClickListener(this);
	}

	// 数据加载
	@SuppressLint("JavascriptInterface")
	private void loadData() {
		// All figures are reset to zero before the requests go out, so a failed or empty response
		// leaves zeros on screen.
		btn_bar_left.setImageResource(R.drawable.icon_back);
		title.setText("账户总资产");
		lbl_allassets.setText("0.00");
		lbl_interest.setText("0.00");
		lbl_type1.setText("0.0");
		lbl_type2.setText("0.0");
		lbl_type3.setText("0.0");
		lbl_type4.setText("0.0");
		lbl_dsbj1.setText("0.00");
		lbl_dslx1.setText("0.00");
		lbl_dsbj2.setText("0.00");
		lbl_dslx2.setText("0.00");

		lbl_tips_1.setText("0.00");
		lbl_tips_2.setText("0.00");
		lbl_tips_3.setText("0.00");
		lbl_tips_4.setText("0.00");

		// Without a network no request is sent and no dialog is shown.
		if (!NetworkHelper.checkNetWorkStatus()) {
			// 当前没有网络，直接显示错误信息
			MsgToastUtil.MsgBox(MyAssets.this, "当前手机没有连入网络！");
		} else {
			// Reusing an existing dialog avoids stacking a second one. The handlers set
			// proDialog back to null when they dismiss it.
			if (proDialog == null) {
				// The dialog is shown before either request is sent, so whichever of the two
				// handlers finishes last finds it and dismisses it.
				proDialog = MessageHelper.showProgress(this, null, "正在加载...",
						false, true, R.drawable.loading);
			}
			// The same params object, carrying the user id, is sent with both requests.
			RequestParams params = new RequestParams();
			params.put("userid", MyApplication.getInstance().getUser_2()
					.getUserid());

			// Fills the pie page: the total, the four slice sizes and the legend amounts.
			MyHttpRestClient.get("zhzzc", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					// The count is raised before the response is parsed, so the dialog is
					// dismissed even when parsing below fails.
					getCount++;

					// getCount counts finished requests out of the two sent by loadData, whether
					// they succeed or fail. The dialog is dismissed by whichever handler, success
					// or failure, finishes the second one.
					if (getCount >= 2) {
						if (proDialog != null) {
							proDialog.dismiss();
							proDialog = null;
						}
					}
					// 判断信息是否获取成功
					if (MyApplication.success(response)) {
						// 获取内容成功
						JSONObject content = JSONUtil.getJSONObject(response,
								"content");
						// A response without a content object leaves the pie and the labels at
						// their reset values.
						if (content != null) {
							// Float.parseFloat throws NumberFormatException for text that is not a
							// number.
							allAmt = Float.parseFloat(JSONUtil.getString(
									content, "zhze"));
							// When the total is zero, items keep their placeholder values of 1.0
							// against a total of 4, so the pie still shows four equal slices.
							// Because allAmt is 0, the listener shows 0.00 for each of them.
							if (allAmt == 0) {
								MsgToastUtil.MsgBox(MyAssets.this, "你当前总资产为0！");
							} else {
								items[0] = Float.parseFloat(JSONUtil.getString(
										content, "fSjje"));
								items[1] = Float.parseFloat(JSONUtil.getString(
										content, "fDjje"));
								items[2] = Float.parseFloat(JSONUtil.getString(
										content, "dslx"));
								items[3] = Float.parseFloat(JSONUtil.getString(
										content, "dsbj"));
								// A zero amount becomes 0.001f, so every slot holds a nonzero
								// size; the listener shows it as 0.00.
								if (items[0] == 0) {
									items[0] = 0.001f;
								}
								if (items[1] == 0) {
									items[1] = 0.001f;
								}
								if (items[2] == 0) {
									items[2] = 0.001f;
								}
								if (items[3] == 0) {
									items[3] = 0.001f;
								}

								parbar_view.setTotal(allAmt);
								parbar_view.setItemsSizes(items);
								// Finds the largest slice; the strict comparison keeps the lower
								// index on a tie. Example: sizes 100, 300, 300 and 50 give pOffset
								// 1.
								int pOffset = 0;
								float maxValue = items[0];
								if (items[1] > maxValue) {
									maxValue = items[1];
									pOffset = 1;
								}
								if (items[2] > maxValue) {
									maxValue = items[2];
									pOffset = 2;
								}
								if (items[3] > maxValue) {
									maxValue = items[3];
									pOffset = 3;
								}
								// Selecting the largest slice also fires the listener, so the
								// centre labels describe that slice.
								parbar_view.setShowItem(pOffset, true, true);
								// The labels show the server strings as received, not the parsed
								// floats, so their format is whatever the server sends.
								lbl_allassets.setText(JSONUtil.getString(
										content, "zhze"));
								lbl_type1.setText(JSONUtil.getString(content,
										"fSjje"));
								lbl_type2.setText(JSONUtil.getString(content,
										"fDjje"));
								lbl_type3.setText(JSONUtil.getString(content,
										"dslx"));
								lbl_type4.setText(JSONUtil.getString(content,
										"dsbj"));
							}
						}
					} else {
						// 获取信息失败
						MyApplication.showMsgInfo(response, "获取账户总资产信息失败！");
					}
				}

				// Failure with a text body: the count is raised and the dialog dismissed just as
				// on success, and a fixed message is shown.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					getCount++;
					if (getCount >= 2 && proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					MyApplication.showMsgInfo("获取账户总资产信息失败！");
				}

				// Failure with a JSON body: the error object is passed to showMsgInfo instead of a
				// fixed message.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					getCount++;
					if (getCount >= 2 && proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					MyApplication.showMsgInfo(errorResponse);
				}
			});

			// Fills the bar page: four amounts, their labels and the growing bars.
			MyHttpRestClient.get("lcfb", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					getCount++;
					if (getCount >= 2) {
						if (proDialog != null) {
							proDialog.dismiss();
							proDialog = null;
						}
					}

					// 判断信息是否获取成功
					if (MyApplication.success(response)) {
						// 获取内容成功
						JSONObject content = JSONUtil.getJSONObject(response,
								"content");
						if (content != null) {
							// Each amount is parsed as a double; text that is not a number makes
							// parseDouble throw NumberFormatException.
							wsbbj = Double.parseDouble(JSONUtil.getString(
									content, "wsbbj"));
							wsblx = Double.parseDouble(JSONUtil.getString(
									content, "wsblx"));
							zdbbj = Double.parseDouble(JSONUtil.getString(
									content, "zdbbj"));
							zdblx = Double.parseDouble(JSONUtil.getString(
									content, "zdblx"));

							lbl_dsbj1.setText(String.format("%.2f", wsbbj));
							lbl_dslx1.setText(String.format("%.2f", wsblx));
							lbl_dsbj2.setText(String.format("%.2f", zdbbj));
							lbl_dslx2.setText(String.format("%.2f", zdblx));

							// Sets the final label text at once. Amounts above 10000 are shown in
							// 万, for example 25000 becomes 2.50万. The runnables overwrite these
							// labels from their first tick.
							if (wsbbj > 10000) {
								lbl_tips_1.setText(String.format("%.2f万",
										wsbbj / 10000.0));
							} else {
								lbl_tips_1.setText(String.format("%.2f", wsbbj));
							}

							if (wsblx > 10000) {
								lbl_tips_2.setText(String.format("%.2f万",
										wsblx / 10000.0));
							} else {
								lbl_tips_2.setText(String.format("%.2f", wsblx));
							}

							if (zdbbj > 10000) {
								lbl_tips_3.setText(String.format("%.2f万",
										zdbbj / 10000.0));
							} else {
								lbl_tips_3.setText(String.format("%.2f", zdbbj));
							}

							if (zdblx > 10000) {
								lbl_tips_4.setText(String.format("%.2f万",
										zdblx / 10000.0));
							} else {
								lbl_tips_4.setText(String.format("%.2f", zdblx));
							}

							// Starting from 0 means the largest of the four amounts becomes the
							// scale for all bars.
							double maxHeigth = 0;
							maxHeigth = Math.max(maxHeigth, wsbbj);
							maxHeigth = Math.max(maxHeigth, wsblx);
							maxHeigth = Math.max(maxHeigth, zdbbj);
							maxHeigth = Math.max(maxHeigth, zdblx);

							// Example: with a 680 px area and 40 dp being 120 px, the tallest bar
							// is (680 - 120) × 4 / 5 = 448 px.
							int realHeigth = (int) ((layout_columnHeight - DeviceUtil
									.dp2px(40)) * 4.0 / 5.0);
							// Each bar is scaled to the largest amount. Example: 2500 against a
							// maximum of 10000 gives 448 × 0.25 = 112 px. If all four amounts are
							// 0, 0/0 is NaN and the int cast gives 0, so the floor of 10 dp
							// applies.
							theViewHeight_1 = (int) (realHeigth * 1.0 * (wsbbj / maxHeigth));
							if (theViewHeight_1 < DeviceUtil.dp2px(10)) {
								theViewHeight_1 = DeviceUtil.dp2px(10);
							}
							// Resetting both counters before posting restarts the animation from
							// zero; all four runnables then run in turn on the same handler.
							theViewHeight_1_Step = 0;
							tips_Step_1 = 0;
							handler.postDelayed(runnable1, delayMilis);

							theViewHeight_2 = (int) (realHeigth * 1.0 * (wsblx / maxHeigth));
							if (theViewHeight_2 < DeviceUtil.dp2px(10)) {
								theViewHeight_2 = DeviceUtil.dp2px(10);
							}
							theViewHeight_2_Step = 0;
							tips_Step_2 = 0;
							handler.postDelayed(runnable2, delayMilis);

							theViewHeight_3 = (int) (realHeigth * 1.0 * (zdbbj / maxHeigth));
							if (theViewHeight_3 < DeviceUtil.dp2px(10)) {
								theViewHeight_3 = DeviceUtil.dp2px(10);
							}
							theViewHeight_3_Step = 0;
							tips_Step_3 = 0;
							handler.postDelayed(runnable3, delayMilis);

							theViewHeight_4 = (int) (realHeigth * 1.0 * (zdblx / maxHeigth));
							if (theViewHeight_4 < DeviceUtil.dp2px(10)) {
								theViewHeight_4 = DeviceUtil.dp2px(10);
							}
							theViewHeight_4_Step = 0;
							tips_Step_4 = 0;
							handler.postDelayed(runnable4, delayMilis);
						}
					} else {
						// 获取信息失败
						MyApplication.showMsgInfo(response, "获取理财分布信息失败！");
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					getCount++;
					if (getCount >= 2 && proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					MyApplication.showMsgInfo("获取理财分布信息失败！");
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					getCount++;
					if (getCount >= 2 && proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					MyApplication.showMsgInfo(errorResponse);
				}
			});
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Loops over the dots, highlights the one for the selected page and clears the rest. Page
		// 0 gets the total-assets title and any other page the distribution title.
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			if (i == arg0) {
				if (arg0 == 0) {
					title.setText("账户总资产");
				} else {
					title.setText("理财分部");
				}
				viewgroup.getChildAt(arg0)
						.setBackgroundResource(R.drawable.guide_dot_sel);
			} else {
				viewgroup.getChildAt(i)
						.setBackgroundResource(R.drawable.guide_dot_nosel);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id: back closes, the toggle buttons show or hide the panel, and the
		// legend rows select pie slices.
		switch (v.getId()) {
		case R.id.btn_bar_left:
			finish();
			break;
		case R.id.btn_type1:
			// btn_type1 only hides the panel and btn_type2 only shows it, so pressing a button
			// whose state is already active does nothing.
			if (isSubViewShow) {
				showhide();
			}
			break;
		case R.id.btn_type2:
			if (!isSubViewShow) {
				showhide();
			}
			break;
		case R.id.layout_type1:
			// Legend row n selects slice n, which fires the pie listener and updates the centre
			// labels.
			parbar_view.setShowItem(0, true, true);
			break;
		case R.id.layout_type2:
			parbar_view.setShowItem(1, true, true);
			break;
		case R.id.layout_type3:
			parbar_view.setShowItem(2, true, true);
			break;
		case R.id.layout_type4:
			parbar_view.setShowItem(3, true, true);
			break;
		default:
			break;
		}
	}

	// 比例liner显示隐藏切换
	private void showhide() {
		// Hide path: slides the panel from width_B back to width_A, marks it invisible, shows the
		// placeholder layout and swaps both button images and backgrounds.
		if (isSubViewShow) {
			isSubViewShow = !isSubViewShow;
			Animation animation = new TranslateAnimation(width_B, width_A, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(150);
			layout_subview.startAnimation(animation);
			layout_subview.setVisibility(View.INVISIBLE);
			layout_subview_temp.setVisibility(View.VISIBLE);

			btn_type1.setBackgroundResource(R.drawable.bg_corner_stroke_red_left);
			btn_type2
					.setBackgroundResource(R.drawable.bg_corner_stroke_white_right);
			btn_type1.setImageResource(R.drawable.icon_type1_pressed);
			btn_type2.setImageResource(R.drawable.icon_type2_normal);
		} else {
			// Show path: the panel is made visible before the slide from width_A to width_B, so
			// the animation can be seen.
			isSubViewShow = !isSubViewShow;
			layout_subview.setVisibility(View.VISIBLE);
			layout_subview_temp.setVisibility(View.INVISIBLE);
			Animation animation = new TranslateAnimation(width_A, width_B, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(150);
			layout_subview.startAnimation(animation);

			btn_type1
					.setBackgroundResource(R.drawable.bg_corner_stroke_white_left);
			btn_type2.setBackgroundResource(R.drawable.bg_corner_stroke_red_right);
			btn_type1.setImageResource(R.drawable.icon_type1_normal);
			btn_type2.setImageResource(R.drawable.icon_type2_pressed);
		}
	}

	// 获取小白点显示
	private ImageView getImageView(int i) {
		// 1.创建ImageView对象
		ImageView imageView = new ImageView(this);
		// 2.创建LayoutParams， 单位dp
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				DeviceUtil.dp2px(8), DeviceUtil.dp2px(8));
		// Only the second dot gets a 7 dp left margin, which spaces the two dots apart.
		if (i == 1) {
			layoutParams.leftMargin = DeviceUtil.dp2px(7);
		}
		// 3.设置LayoutParams对象到ImageView里面
		imageView.setLayoutParams(layoutParams);
		// 4.设置第一个高亮，其余为灰色
		if (i == 0) { // 第0个高亮
			// Dot 0 starts highlighted, matching page 0, which the ViewPager shows first.
			imageView.setBackgroundResource(R.drawable.guide_dot_sel);
		} else {
			imageView.setBackgroundResource(R.drawable.guide_dot_nosel);
		}
		return imageView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity directly and consumes the key; every other key goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 统计时长
	@Override
	public void onResume() {
		super.onResume();
		// Each TCAgent.onResume here is paired with the TCAgent.onPause in onPause, so both calls
		// must stay in step with the activity lifecycle.
		TCAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the interval that TCAgent.onResume started when the activity resumed.
		TCAgent.onPause(this);
	}
}
