/*
 * Holder for one location fix: coordinates and accuracy, result code and source, administrative
 * address parts, and satellite, speed and indoor details. getAddressStr joins some of the address
 * parts into one display string.
 */
package com.prirovia.market.thirdsdk.location;

import android.text.TextUtils;

import com.prirovia.market.entities.BaseObject;

/**
 * @Description 位置信息
 */
public class LocationInfo extends BaseObject {

    public double latitude;//纬度
    public double longitude;//经度
    public float accuracy;//精度
    public String address;//地址详细信息


    public int errorCode;//错误码
    public String errorInfo;//错误信息
    public int locationType;//定位结果来源的类型
    public String locationDetail;//定位类型描述


    public String country;//国家
    public String province;//省份
    public String city;//城市
    public String district;//城区
    public String cityCode;//城市编码
    public String adCode;//地区编码
    public String street;//街道
    public String streetNum;//门牌号
    public String aoiName;//兴趣点


    public int satellites;//卫星数
    public float speed;//速度
    public float bearing;//方向角
    public String provider;//提供者
    public String buildingId;//楼ID
    public String floor;//室内定位楼层

    /**
     * Province, city, district and street are appended in that order with no separator, and null
     * or empty parts are skipped. For example, province "P", city null, district "D" and street ""
     * give "PD". Country, street number, AOI name and the address field are left out.
     */
    public String getAddressStr() {
        StringBuffer address = new StringBuffer();
        if (!TextUtils.isEmpty(province)) {
            address.append(province);
        }
        if (!TextUtils.isEmpty(city)) {
            address.append(city);
        }
        if (!TextUtils.isEmpty(district)) {
            address.append(district);
        }
        if (!TextUtils.isEmpty(street)) {
            address.append(street);
        }
        return address.toString();
    }

}
