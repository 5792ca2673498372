// Stand-in for com.andframe (not served): a task that loads one page of a list.
package com.andframe.api.task;

import com.andframe.api.Paging;

public interface TaskWithPaging extends Task {
    /** null for an unpaged load */
    Paging getPaging();
}
