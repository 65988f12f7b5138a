/*
 * Callbacks through which the filter sheets report a chosen topic, age range or gender.
 */
package app.sheets;

public interface FilterListener {

    void onTopicSelected(String topic);

    void onAgeRangeSelected(int minAge, int maxAge);

    void onGenderSelected(String gender);

}
