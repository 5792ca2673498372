/*
 * Adds the user's own classes to the organisation and class lists it inherits.
 */
package cn.renvalor.study.model.service4.classes;

import java.util.List;

public class ClassInPack extends ClassOrganList {

    /**
     * Stays null until filled, so readers must check for null before iterating.
     */
    public List<MyClass> MyClassList = null;

    public static class MyClass {

	    public String GroupId;
	    public String ClassName;
	    public String OrgName;
	    /**
	     * Held as a String here, unlike the int Count in ClassExisting.
	     */
	    public String Count;

    }

}
