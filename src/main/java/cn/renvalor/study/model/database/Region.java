/*
 * Models one node of a province, city and county tree. Callers fill the Parent and Next links.
 * getFullName and the code getters walk Parent links upward, and they pick which ancestor holds
 * each level by this node's Grade. A level that cannot be reached yields "", so joinCode always
 * produces three comma-separated slots.
 */
package cn.renvalor.study.model.database;

import android.text.TextUtils;

import java.util.List;

/**
 * 省市县地址信息
 */
public class Region {
    /**
     * 区域代码
     */
    public String Code;
    /**
     * 区域名称
     */
    public String Name;
    /**
     * 区域级别 (1 省，2 市，3 县)
     */
    public int Grade;
    /**
     * 上级区域代码
     */
    public String ParentCode;

    public List<Region> Next;
    /**
     * Only this link is followed upward; ParentCode is never resolved here, so an unset Parent
     * makes the upper levels look empty.
     */
    public Region Parent;

    public Region(String code, String name, String parentCode, int grade) {
        Code = code;
        Name = name;
        ParentCode = parentCode;
        Grade = grade;
    }

    public Region(){
    }


    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getGrade() {
        return Grade;
    }

    public void setGrade(int grade) {
        Grade = grade;
    }

    public String getParentCode() {
        return ParentCode;
    }

    public void setParentCode(String parentCode) {
        ParentCode = parentCode;
    }

    /**
     * Names are joined with no separator, root first: county "C" under city "B" under province "A"
     * gives "ABC".
     */
    public String getFullName() {
        return Parent == null ? Name : Parent.getFullName() + Name;
    }

    public String getProvCode() {
        if (Grade == 1) {
            return Code;
        }else if (Grade == 2 && Parent != null) {
            return Parent.Code;
        }else if (Grade == 3 && Parent != null) {
            // A county needs both its parent and its grandparent linked to reach the province
            // code.
            return Parent.Parent != null ? Parent.Parent.Code : "";
        }
        return "";
    }

    public String getCityCode() {
        if (Grade == 2) {
            return Code;
        }else if (Grade == 3 && Parent != null) {
            return Parent.Code;
        }
        return "";
    }

    public String getCounCode() {
        return Grade == 3 ? Code : "";
    }

    /**
     * A city "B" linked under province "A" yields "A,B,"; a bare province yields "A,,".
     */
    public String joinCode() {
        return TextUtils.join(",", new String[]{getProvCode(), getCityCode(), getCounCode()});
    }
}
