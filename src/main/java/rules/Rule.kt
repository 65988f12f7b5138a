package rules

import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArraySet

class Rule private constructor(val key: String, private val keywords: List<String>, val value: String) {

    fun getKeywords(): List<String> {
        // Returns a copy, so callers cannot change the rule's keywords.
        return ArrayList(keywords)
    }

    companion object {

        /**
         * Written from the executor thread in RulesLoader and read by maybeShowAd.
         */
        private val rules = CopyOnWriteArraySet<Rule>()

        fun getKeys(): Set<String> {
            val keys = HashSet<String>()

            for (rule in Rule.rules) {
                keys.add(rule.key)
            }

            return keys
        }

        fun getRules(): Set<Rule> {
            return HashSet(Rule.rules)
        }

        fun updateRules(rulesFromServer: String) {
               try {
                   // Cleared before parsing, so malformed JSON leaves no rules rather than the
                   // previous set.
                   Rule.rules.clear()
                   val rules = JSONObject(rulesFromServer)
                   parseRules(rules)
               } catch (ignored: JSONException) {

               }


        }

        // Each entry holds "k" (comma-separated keywords) and "v" (value)
        private fun parseRules(rules: JSONObject) {
            val keys = rules.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val ruleObject = rules.optJSONObject(key) ?: continue
                val keywordsString = ruleObject.optString("k")
                val value = ruleObject.optString("v")

                // An entry with a missing or empty "k" is skipped. An empty "v" is kept.
                if (keywordsString.isEmpty()) continue

                // No trimming is done: "a,b" gives [a, b], but "a, b" gives [a, " b"].
                val keywords = keywordsString.split(",")

                Rule.rules.add(Rule(key, keywords, value))
            }
        }


    }
}
