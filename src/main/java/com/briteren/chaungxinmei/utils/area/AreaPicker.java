/*
 * Shows a bottom popup with three linked wheels for picking a province, a city within it and a
 * district within that city, and reports the choice through AreaPickerCallback. attach loads the
 * full province, city and district lists from XML assets and must run before show, because
 * setupPopup reads the context and those lists. The first show builds the popup and fills each
 * wheel starting at index 0. After that, WheelChangeHandler keeps the filtered child lists and the
 * selected ids and names in step with the wheels, and the confirm button hands those six fields to
 * the callback.
 */
package com.briteren.chaungxinmei.utils.area;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市县级联菜单
 */
public class AreaPicker {

	/** 省 */
	private AreaWheel provinceWheel;
	/** 市 */
	private AreaWheel cityWheel;
	/** 区 */
	private AreaWheel districtWheel;

	/**
	 * Selected ids start at -1 and are set to the first entries by setupPopup. A province or city
	 * change that finds no matching districts sets districtId to 0 instead.
	 */
	private int provinceId = -1;
	private int cityId = -1;

	private int districtId = -1;

	/**
	 * Names of the current selection, passed to onSelected together with the ids.
	 */
	private String provinceName = "";
	private String cityName = "";
	private String districtName = "";

	/** 所有省 */
	private String[] provinceNames;
	/** 所有市 */
	private String[] cityNames;
	/** 所有区 */
	private String[] districtNames;

	/** 所有省级列表 */
	private List<Province> provinces = new ArrayList<Province>();
	/** 所有市级列表 */
	private List<City> cities = new ArrayList<City>();
	/**
	 * Cities whose parentId equals provinceId, kept in the order they appear in cities. Row i of
	 * cityWheel is filteredCities.get(i), so the handler can look up a selection by wheel
	 * position.
	 */
	private List<City> filteredCities = new ArrayList<City>();
	/** 所有区级列表 */
	private List<District> districts = new ArrayList<District>();
	/**
	 * Same role for the selected city's districts: row i of districtWheel is
	 * filteredDistricts.get(i).
	 */
	private List<District> filteredDistricts = new ArrayList<District>();
	Activity context;
	PopupWindow popupWindow;
	/**
	 * Replaced on every show. The button listeners read this field when clicked, so they report to
	 * the callback passed to the latest show.
	 */
	AreaPickerCallback callback;

	/**
	 * A parser that hits a read or XML error returns whatever entries it had collected, which may
	 * be none.
	 */
	public void attach(Activity context) {
		this.context = context;
		provinces = new ProvinceParser().loadProvinces(context);
		cities = new CityParser().loadCities(context);
		districts = new DistrictParser().loadDistricts(context);
	}

	public PopupWindow show(View area, AreaPickerCallback callback) {
		this.callback = callback;
		// The popup and its wheels are built only once. Later calls reuse them, so the wheels keep
		// their positions and the fields keep the selection left from the previous show.
		if (popupWindow == null){
			setupPopup();
		}
		// Dims the activity behind the popup. The dismiss listener set in setupPopup restores full
		// opacity however the popup closes.
		setWindowAlpha(0.5f);
		popupWindow.showAtLocation(area, Gravity.BOTTOM, 0, 0);
		return popupWindow;
	}

	@SuppressLint({"InflateParams", "InlinedApi"})
	private void setupPopup(){
		View views = LayoutInflater.from(context).inflate(R.layout.pop_area_picker, null);
		// Full screen in both directions; show anchors it at the bottom.
		popupWindow = new PopupWindow(views, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);// 取得焦点
		// 注意  要是点击外部空白处弹框消息  那么必须给弹框设置一个背景色  不然是不起作用的
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// 设置动画效果
		popupWindow.setAnimationStyle(R.anim.down_in);
		// Together with the background set above, a touch outside the content dismisses the popup.
		// That path runs only the dismiss listener, not onCancel.
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();

		provinceWheel = (AreaWheel) views.findViewById(R.id.wheel1);
		cityWheel = (AreaWheel) views.findViewById(R.id.wheel2);
		districtWheel = (AreaWheel) views.findViewById(R.id.wheel3);

		// Each wheel gets its own handler instance. All of them update this picker's shared fields
		// and tell the wheels apart by reference comparison.
		provinceWheel.addChangedListener(new WheelChangeHandler());
		cityWheel.addChangedListener(new WheelChangeHandler());
		districtWheel.addChangedListener(new WheelChangeHandler());

		TextView cancel = (TextView) views.findViewById(R.id.pop_cancel);
		TextView sure = (TextView) views.findViewById(R.id.pop_sure);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				callback.onCancel();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Reports the fields as last updated by setupPopup or WheelChangeHandler, rather
				// than reading the wheels at click time.
				callback.onSelected(provinceId, cityId, districtId,  provinceName, cityName, districtName);
			}
		});
		/**
		 * 添加pop的dismiss监听
		 */
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpha(1.0f);
			}
		});

		// The name arrays run parallel to their lists: provinceNames[i] comes from
		// provinces.get(i). A null name becomes a single space so the wheel still shows a row.
		provinceNames = new String[provinces.size()]; // 为省级名称指定数组大小
		int i = 0;
		// 通过使用增强for循环::将所有省级名称全部加入到了provinceNames中
		for (Province province : provinces) {
			// 判断当前省份名字是否为空
			if (province.getName() != null) {
				provinceNames[i] = province.getName(); // 存在 -- 记录province信息 地址
			} else {
				provinceNames[i] = " "; // 不存在 -- 设置为空格
			}
			i++;
		}
		// Preselects the first province. Its id drives the city filter below, and the first
		// matching city's id drives the district filter, so all three wheels open on one
		// consistent chain at index 0.
		provinceName = provinces.get(0).getName();	// 给省名字赋值
		provinceId = provinces.get(0).getId();	// 给省id赋值
		provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, provinceNames));
		// 设置当前条目和可见条目数量
		provinceWheel.setCurrentItem(0);
		provinceWheel.setVisibleItems(7);

		// 通过循环对比 -- 筛选出当前省份下的市
		for (City city : cities) {
			// A city belongs to a province when its parentId equals the province id. For example,
			// with provinceId 11, only cities whose parentid element read 11 are kept.
			if (city.getParentId() == provinceId) {
				filteredCities.add(city);
			}
		}
		cityNames = new String[filteredCities.size()];
		i = 0;
		for (City city : filteredCities) {
			if (city.getName() != null) {
				cityNames[i] = city.getName();
			} else {
				cityNames[i] = " ";
			}
			i++;
		}
		cityName = filteredCities.get(0).getName();
		cityId = filteredCities.get(0).getId();
		cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, cityNames));
		cityWheel.setCurrentItem(0);
		cityWheel.setVisibleItems(7);

		for (District district : districts) {
			// Districts are matched on the selected city's id in the same way.
			if (district.getParentId() == cityId) {
				filteredDistricts.add(district);
			}
		}
		districtNames = new String[filteredDistricts.size()];
		i = 0;
		for (District district : filteredDistricts) {
			if (district.getName() != null) {
				districtNames[i] = district.getName();
			} else {
				districtNames[i] = " ";
			}
			i++;
		}
		districtName = filteredDistricts.get(0).getName();
		districtId = filteredDistricts.get(0).getId();
		districtWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, districtNames));
		districtWheel.setCurrentItem(0);
		districtWheel.setVisibleItems(7);
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * @param bgAlpha
	 */
	public void setWindowAlpha(float bgAlpha){
		// Setting alpha on the activity window's attributes fades the whole activity: 0.5 while
		// the picker is up and 1.0 after it closes.
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		context.getWindow().setAttributes(lp);
	}

	/**
	 * Keeps the dependent lists consistent when a wheel reports a new row. A province change
	 * rebuilds both cities and districts, a city change rebuilds districts, and a district change
	 * only updates the district fields.
	 */
	class WheelChangeHandler implements OnWheelChangedListener {

		@Override
		public void onChanged(AreaWheel wheel, int oldValue, int newValue) {
			// newValue indexes provinces directly, because provinceNames was built from provinces
			// in the same order.
			if (wheel == provinceWheel) { // 省级地址列表更新
				provinceName = provinces.get(newValue).getName();
				provinceId = provinces.get(newValue).getId();
				// 更新市级列表数据
				// 首先清空所有已选市级列表
				filteredCities.clear();
				// filteredCities is cleared and refilled in place, since the city branch later
				// reads it by wheel index.
				for (City city : cities) {
					// 判断所选省份Id与市级列表中的省份Id是否相同
					if (city.getParentId() == provinceId) {
						// 将判断的结果加入到列表中进行存储
						filteredCities.add(city);
					}
				}
				cityNames = new String[filteredCities.size()];
				int i = 0;
				for (City city : filteredCities) {
					if (city.getName() != null) {
						cityNames[i] = city.getName();
					} else {
						cityNames[i] = " ";
					}
					i++;
				}
				cityName = filteredCities.get(0).getName();
				cityId = filteredCities.get(0).getId();
				// The city wheel gets a new adapter, and the selected city fields now hold entry
				// 0, the first matching city.
				cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(
						context, cityNames));

				// 更新区级列表数据
				// 首先清空所有已选区级列表
				filteredDistricts.clear();
				for (District district : districts) {
					// 判断区级列表中的市Id与所选市的Id是否相同
					if (district.getParentId() == cityId) {
						// 将判断的结果加入到列表中进行存储
						filteredDistricts.add(district);
					}
				}
				districtNames = new String[filteredDistricts.size()];
				i = 0;
				for (District district : filteredDistricts) {
					if (district.getName() != null) {
						districtNames[i] = district.getName();
					} else {
						districtNames[i] = " ";
					}
					i++;
				}
				// A city with no districts gives an empty district wheel. The selection then
				// becomes an empty name with id 0, which is what onSelected reports if the user
				// confirms.
				if (filteredDistricts.size() > 0) {
					districtName = filteredDistricts.get(0).getName();
					districtId = filteredDistricts.get(0).getId();
				} else {
					districtName = "";
					districtId = 0;
				}
				districtWheel.setViewAdapter(new ArrayWheelAdapter<String>(
						context, districtNames));
			} else if (wheel == cityWheel) { // 市级地址列表更新
				// newValue is a row of the city wheel, so it indexes filteredCities for the
				// current province.
				cityName = filteredCities.get(newValue).getName();
				cityId = filteredCities.get(newValue).getId();
				// 首先清空所有已选区级列表
				filteredDistricts.clear();
				for (District district : districts) {
					// 判断区级列表中的市Id与所选市的Id是否相同
					if (district.getParentId() == cityId) {
						// 将判断的结果加入到列表中进行存储
						filteredDistricts.add(district);
					}
				}
				districtNames = new String[filteredDistricts.size()];
				int i = 0;
				for (District district : filteredDistricts) {
					if (district.getName() != null) {
						districtNames[i] = district.getName();
					} else {
						districtNames[i] = " ";
					}
					i++;
				}
				if (filteredDistricts.size() > 0) {
					districtName = filteredDistricts.get(0).getName();
					districtId = filteredDistricts.get(0).getId();
				} else {
					districtName = "";
					districtId = 0;
				}
				districtWheel.setViewAdapter(new ArrayWheelAdapter<String>(
						context, districtNames));
			} else { // 区级地址列表更新
				// District rows map to filteredDistricts for the currently selected city.
				districtName = filteredDistricts.get(newValue).getName();
				districtId = filteredDistricts.get(newValue).getId();
			}
		}

	}

}
