// Stand-in for com.codbking.widget.bean.DateType (PickTime, not served): which date/time fields the picker shows.
package com.codbking.widget.bean;

public enum DateType {
    TYPE_ALL, TYPE_YMDHM, TYPE_YMDH, TYPE_YMD, TYPE_HM
}
