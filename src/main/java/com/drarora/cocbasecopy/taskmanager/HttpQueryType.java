/*
 * Tags an HTTP request so its listener knows which query a result answers.
 */
package com.drarora.cocbasecopy.taskmanager;

public enum HttpQueryType {
        QueryGetAllLayouts, QueryWarLayouts, QueryTrophyLayouts, QueryFarmingLayouts, QueryHybridLayouts, QueryTownhallLayouts, QueryBuilderhallLayouts, QueryPromotionData
}
