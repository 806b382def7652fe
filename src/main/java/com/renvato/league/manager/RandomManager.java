/*
 * Asks the server for a random id with a parameterless GET and parses the reply into a
 * RandomEntity.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.RandomEntity;
import com.google.gson.Gson;

public class RandomManager extends AbstractWebLoadManager<RandomEntity> {

    public void randId() {
        startLoadGet("http://203.0.113.10:8080/club/ht/pay/getRandomId", null);
    }

    @Override
    public RandomEntity paserJSON(String response) {
        // The class literal is passed to Gson directly; because RandomEntity is not generic, this
        // gives the same result as a TypeToken.
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response, RandomEntity.class);
    }

}
