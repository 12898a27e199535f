package wang.lvbu.mobile.bean;

/**
 * Answer of api/user/Get_JsonUser_LoginUserStatus. registered is false for an unknown phone;
 * passwordRight tells a wrong password apart. token and userId are set only on a successful login.
 */
public class LoginUserStatus {
    private boolean registered;
    private boolean passwordRight;
    private String token;
    /**
     * A Long object: callers unbox it with longValue() or turn it into the push alias text.
     */
    private Long userId;

    public boolean getRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public boolean getPasswordRight() {
        return passwordRight;
    }

    public void setPasswordRight(boolean passwordRight) {
        this.passwordRight = passwordRight;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
