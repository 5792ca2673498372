package cn.renvalor.study.network;

/**
 * The second API generation; the app calls none of its actions any more.
 */
public interface TeeStudyService2 {
}
