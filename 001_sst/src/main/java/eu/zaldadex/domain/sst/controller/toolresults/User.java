package eu.zaldadex.domain.sst.controller.toolresults;

/**
 * The person who takes part in an evaluation run.
 */
public class User {

    private String name;
    private String email;

    public User(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
