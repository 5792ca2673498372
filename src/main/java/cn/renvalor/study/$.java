package cn.renvalor.study;

/**
 * The app's facade under its short name: everything is in TeeStudy and the framework facade.
 */
public class $ extends TeeStudy {
}
