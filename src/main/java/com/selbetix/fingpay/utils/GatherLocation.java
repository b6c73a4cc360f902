package com.selbetix.fingpay.utils;

/** Location helper: the screens receive latitude and longitude from the host, so it holds nothing yet. */
public class GatherLocation {
}
