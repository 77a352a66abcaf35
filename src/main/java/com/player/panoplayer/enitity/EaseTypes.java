/*
 * Lists the easing curves used for switching animations, each paired with an explicit integer
 * code.
 */
package com.player.panoplayer.enitity;

/**
 * @Description: 枚举切换动画类型,自定义回弹动画属性
 */
public enum EaseTypes {


    BackEaseIns(0),
    BackEaseOuts(1),
    BackEaseInOuts(2),
    BounceEaseIns(3),
    BounceEaseOuts(4),
    BounceEaseInOuts(5),
    CircEaseIns(6),
    CircEaseOuts(7),
    CircEaseInOuts(8),
    CubicEaseIns(9),
    CubicEaseOuts(10),
    CubicEaseInOuts(11),
    ElasticEaseIns(12),
    ElasticEaseOuts(13),
    ElasticEaseInOuts(14),
    ExpoEaseIns(15),
    ExpoEaseOuts(16),
    ExpoEaseInOuts(17),
    LinearEaseIns(18),
    LinearEaseOuts(19),
    LinearEaseInOuts(20),
    QuadEaseIns(21),
    QuadEaseOuts(22),
    QuadEaseInOuts(23),
    QuartEaseIns(24),
    QuartEaseOuts(25),
    QuartEaseInOuts(26),
    QuintEaseIns(27),
    QuintEaseOuts(28),
    QuintEaseInOuts(29),
    SineEaseIns(30),
    SineEaseOuts(31),
    SineEaseInOuts(32);

    /**
     * Codes run from 0 to 32 in declaration order, so each code equals the constant's ordinal;
     * inserting a constant in the middle shifts every later code.
     */
    public int easeType;

    private EaseTypes(int type) {
        easeType = type;
    }

}
