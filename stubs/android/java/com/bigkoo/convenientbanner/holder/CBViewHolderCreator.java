package com.bigkoo.convenientbanner.holder;

/** Stand-in for the ConvenientBanner library's holder factory: one Holder per page. */
public interface CBViewHolderCreator<H> {
    H createHolder();
}
