package com.example.administrator.dxuser.adapters;

/** Declared by LiveFragment for its own pager, which the banner (ConvenientBanner) has replaced; nothing builds it. */
public class BannerPagerAdapter {
}
