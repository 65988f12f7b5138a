package app.pair;

// A simple class to represent a pair of strings (first and second)
public class StringPair {
    // The first string in the pair
    private String first;
    
    // The second string in the pair
    private String second;

    // Constructor that initializes the pair with two strings
    public StringPair(String first, String second) {
        // Both values are stored as given, null included, with no check, so a pair may hold null
        // in either place.
        this.first = first;
        this.second = second;
    }

    // Getter to retrieve the value of the first element
    public String getFirst() {
        return first;  // Return the first string
    }

    // Getter to retrieve the value of the second element
    public String getSecond() {
        return second;  // Return the second string
    }
}
