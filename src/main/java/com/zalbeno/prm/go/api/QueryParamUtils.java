/*
 * Turns search text, paging numbers and selected id lists into a map of GET parameters keyed by
 * the ZalbenoUrlProvider.GetParams names. Each entry is added only when it carries a value: empty
 * text, non-positive numbers and empty id strings are left out, so callers can pass defaults
 * freely. The model-based variant first reduces Specialty and AreaOfExpertise lists to
 * semicolon-joined ids through getSemiColonSeparatedParams. The resulting map matches the type
 * that Builder.addParams takes.
 */
package com.zalbeno.prm.go.api;

import android.text.TextUtils;

import com.zalbeno.prm.go.model.AreaOfExpertise;
import com.zalbeno.prm.go.model.IDataModel;
import com.zalbeno.prm.go.model.Specialty;
import com.zalbeno.prm.go.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static com.zalbeno.prm.go.api.ZalbenoUrlProvider.GetParams.AOE_IDs;
import static com.zalbeno.prm.go.api.ZalbenoUrlProvider.GetParams.OFFSET;
import static com.zalbeno.prm.go.api.ZalbenoUrlProvider.GetParams.PAGE_SIZE;
import static com.zalbeno.prm.go.api.ZalbenoUrlProvider.GetParams.QUERY;
import static com.zalbeno.prm.go.api.ZalbenoUrlProvider.GetParams.SPECIALTY_IDS;

public class QueryParamUtils {
    /**
     * Joins raw id strings with Utils.getSemiColonSeparatedParam, then applies the same omission
     * rules as buildQueryParamsFromModel.
     */
    public static Map<String, String> buildQueryParams(String searchQuery, int pageSize, int pageNumber, ArrayList<String> specialtiesIdList, ArrayList<String> aoeIdList) {
        Map<String, String> mQueryMap = new HashMap<>();
        String qSpecialties = Utils.getSemiColonSeparatedParam(specialtiesIdList);
        String qAOE = Utils.getSemiColonSeparatedParam(aoeIdList);

        if(!TextUtils.isEmpty(searchQuery)) {
            mQueryMap.put(QUERY,  searchQuery);
        }

        // The page number is sent under the offset key; 0 and negatives are omitted rather than
        // sent, e.g. pageNumber 2 gives offset=2.
        if(pageNumber > 0){
            mQueryMap.put(OFFSET, String.valueOf(pageNumber));
        }

        if(pageSize > 0){
            mQueryMap.put(PAGE_SIZE, String.valueOf(pageSize));
        }

        if(!TextUtils.isEmpty(qSpecialties)) {
            mQueryMap.put(SPECIALTY_IDS, qSpecialties);
        }

        if(!TextUtils.isEmpty(qAOE)) {
            mQueryMap.put(AOE_IDs, qAOE);
        }

        return mQueryMap;
    }

    /**
     * A null list leaves its id string empty, so its key is omitted; copying into
     * ArrayList<IDataModel> lets both model types share one joiner.
     */
    public static Map<String, String> buildQueryParamsFromModel(String searchQuery, int pageSize, int pageNumber, ArrayList<Specialty> selectedSpecialties, ArrayList<AreaOfExpertise> selectedAOE) {
        Map<String, String> mQueryMap = new HashMap<>();
        String qSpecialties = "";
        String qAOE = "";
        if (selectedSpecialties != null) {
            qSpecialties = getSemiColonSeparatedParams(new ArrayList<IDataModel>(selectedSpecialties));
        }

        if (selectedAOE != null) {
            qAOE = getSemiColonSeparatedParams(new ArrayList<IDataModel>(selectedAOE));
        }

        if(!TextUtils.isEmpty(searchQuery)) {
            mQueryMap.put(QUERY,  searchQuery);
        }

        if(pageNumber > 0){
            mQueryMap.put(OFFSET, String.valueOf(pageNumber));
        }

        if(pageSize > 0){
            mQueryMap.put(PAGE_SIZE, String.valueOf(pageSize));
        }

        if(!TextUtils.isEmpty(qSpecialties)) {
            mQueryMap.put(SPECIALTY_IDS, qSpecialties);
        }

        if(!TextUtils.isEmpty(qAOE)) {
            mQueryMap.put(AOE_IDs, qAOE);
        }

        return mQueryMap;
    }

    public static String getSemiColonSeparatedParams(ArrayList<IDataModel> modelList) {
        if (modelList != null) {
            String commaSeparatedIds = "";
            // Joins getId values with ";" and no trailing separator, e.g. ids 7, 9, 12 give
            // "7;9;12"; an empty list gives "", and a null element throws NullPointerException at
            // getId.
            int numItems = modelList.size();
            for (int i = 0; i < numItems; ++i) {
                IDataModel model = modelList.get(i);
                commaSeparatedIds += model.getId();
                if (numItems > (i + 1)) {
                    commaSeparatedIds +=  ";";
                }
            }
            // trim only strips whitespace at the two ends of the joined string, not around the
            // separators.
            return commaSeparatedIds.trim();
        } else {
            return "";
        }
    }
}
