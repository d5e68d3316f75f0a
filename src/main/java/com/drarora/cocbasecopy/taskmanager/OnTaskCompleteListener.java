/*
 * Main-thread callback that receives the layout list a DatabaseTask read from DatabaseBackend.
 */
package com.drarora.cocbasecopy.taskmanager;

import com.drarora.cocbasecopy.model.BaseLayout;

import java.util.List;

public interface OnTaskCompleteListener {
    void onTaskCompleted(List<BaseLayout> baseLayoutList);
}
