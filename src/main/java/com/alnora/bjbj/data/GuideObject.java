package com.alnora.bjbj.data;

/**
 * An entry of a tour object's guide list.
 */
public class GuideObject {
}
