// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry serves: where a title sits in its navigator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;
}
