/*
 * Event carrying a selected Company; the public constructor stores it as given, while the private
 * one starts with an empty Company.
 */
package cn.renvalor.study.event.app;

import cn.renvalor.study.event.AnyEventType;
import cn.renvalor.study.model.service3.Company;

public class AppCompanySelectedEvent implements AnyEventType {
    public Company company;
    private AppCompanySelectedEvent() {
        company = new Company();
    }
    public AppCompanySelectedEvent(Company company) {
        this.company = company;
    }
}
