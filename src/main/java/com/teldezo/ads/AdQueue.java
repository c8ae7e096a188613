package com.teldezo.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads fetched for one placement, format and zone, handed out from the front.
 */
public class AdQueue {

    public List<Object> ads = new ArrayList<Object>();
}
