/*
 * Base of detail responses: id, url, name, head image, collect flag and remarks, with null-safe
 * accessors for the remarks.
 */
package cn.renvalor.study.model.service3.resource.detail;

import cn.renvalor.study.model.service3.resource.Remark;

import java.util.Collections;
import java.util.List;

/***
 * 资源反参
 */
public abstract class DetailResource {
	public String Id;
    public String Url;
    public String Name;
	public String HeadUrl;
	public boolean IsCollect;
    public List<Remark> Remarks;
    
    public List<Remark> getRemarks(){
    	// A null list yields the shared immutable empty list, so callers can iterate it but any
    	// add throws.
    	return Remarks == null ? Collections.<Remark>emptyList() : Remarks;
    }

    public boolean isEmptyRemarks(){
        // Treats null and empty alike.
        return Remarks == null || Remarks.isEmpty();
    }
}
