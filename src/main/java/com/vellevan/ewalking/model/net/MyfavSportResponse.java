/*
 * Response model whose JSON info array fastjson binds to a list of SportsTypeUtil.SportsTypeXml
 * entries, exposed through a plain getter and setter.
 */
package com.vellevan.ewalking.model.net;

import com.alibaba.fastjson.annotation.JSONField;
import com.vellevan.ewalking.util.SportsTypeUtil;

import java.util.List;

public class MyfavSportResponse extends BaseResponse {

    /**
     * Bound to the info key, not to favSports.
     */
    @JSONField(name = "info")
    private List<SportsTypeUtil.SportsTypeXml> favSports;

    /**
     * @return the favSports
     */
    public List<SportsTypeUtil.SportsTypeXml> getFavSports() {
        return favSports;
    }

    /**
     * @param favSports the favSports to set
     */
    public void setFavSports(List<SportsTypeUtil.SportsTypeXml> favSports) {
        this.favSports = favSports;
    }
}
