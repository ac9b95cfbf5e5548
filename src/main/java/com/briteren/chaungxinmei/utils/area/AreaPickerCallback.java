package com.briteren.chaungxinmei.utils.area;

/**
 * 地区选择回调
 */
public  interface AreaPickerCallback {

    /**
     * 确认选择
     * @param provinceId
     * @param cityId
     * @param districtId
     * @param provinceName
     * @param cityName
     * @param districtName
     */
    public void onSelected(int provinceId, int cityId, int districtId, String provinceName, String cityName, String districtName);

    /**
     * Called by the cancel button, after the popup has been dismissed.
     */
    public void onCancel();
}
