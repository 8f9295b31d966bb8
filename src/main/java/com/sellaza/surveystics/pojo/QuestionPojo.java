package com.sellaza.surveystics.pojo;

import org.json.JSONArray;

/**
 * One question for QuestionAdapter: its text, its optionType code and its options (objects with
 * optionEng and OptionId).
 */
public class QuestionPojo {

    String question;
    String type;
    JSONArray items;

    public QuestionPojo(String question, String type, JSONArray items) {
        this.question = question;
        this.type = type;
        this.items = items;
    }

    public String getQuestion() {
        return question;
    }

    public String getType() {
        return type;
    }

    public JSONArray getItems() {
        return items;
    }
}
