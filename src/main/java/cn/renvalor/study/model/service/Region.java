package cn.renvalor.study.model.service;

/**
 * The region list answer of the service; the same record the app keeps locally.
 */
public class Region extends cn.renvalor.study.model.database.Region {
}
