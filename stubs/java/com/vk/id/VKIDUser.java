// Stand-in for the VK ID SDK (not served by the registry): the profile of a signed-in VK user.
package com.vk.id;

public class VKIDUser {
    private final String firstName;
    private final String lastName;
    private final String photo200;
    private final String email;

    public VKIDUser(String firstName, String lastName, String photo200, String email) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.photo200 = photo200;
        this.email = email;
    }

    public String getFirstName() { return firstName; }

    public String getLastName() { return lastName; }

    public String getPhoto200() { return photo200; }

    public String getEmail() { return email; }
}
