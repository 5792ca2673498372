package cn.renvalor.study.widget.smartdrawerlayout;

/**
 * How the content of a SmartDrawerLayout reacts while its panel is pulled open: it stays as it
 * is (Normal) or shrinks back as the panel covers it (Scale).
 */
public enum DrawerPanelStyle {
    Normal, Scale
}
