/*
 * Stand-in for the chain's authentication app ("Authent mobile", package com.brirolin.authent) whose
 * bound service com.brirolin.authent.service.UserService the GL SSO bridge (GL_SSO_Bridge through
 * DefaultUserService) calls, and which cannot be had. It is the binder that service returns: it keeps
 * its own staff accounts (employee id, name, password, badge, supervisor or not), signs one in when
 * the user types an account on it (enter(), as on the app's own login screen, before or while the
 * till asks), and hands out access tokens: unsigned JWTs whose employeeID claim is the employee id,
 * as ServiceSSO.getVendeurFromJWT reads them. Results travel as UserServiceResult (value or error),
 * users as the JSON DefaultUserService reads with Gson.
 *
 * A host registers it for the intent the bridge binds (under Robolectric:
 * ShadowApplication.setComponentNameAndServiceForBindServiceForIntent(INTENT_ACTION/PACKAGE,
 * COMPONENT, new AuthentService())).
 */
package fr.zalritia.glstandin;

import android.content.ComponentName;
import android.os.RemoteException;

import com.brirolin.authent.sdk.UserServiceRemoteCallback;
import com.brirolin.authent.sdk.UserServiceRemoteService;
import com.brirolin.authent.sdk.model.UserServiceResult;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AuthentService extends UserServiceRemoteService.Stub {

    public static final String INTENT_ACTION = "com.brirolin.authent.service.UserService";
    public static final String PACKAGE = "com.brirolin.authent";
    public static final ComponentName COMPONENT = new ComponentName(PACKAGE, PACKAGE + ".service.UserService");

    /** One staff account of the chain. */
    public static final class Account {
        final String employeeId, firstName, lastName, password, badge;
        final boolean supervisor;

        Account(String employeeId, String firstName, String lastName, String password, String badge, boolean supervisor) {
            this.employeeId = employeeId;
            this.firstName = firstName;
            this.lastName = lastName;
            this.password = password;
            this.badge = badge;
            this.supervisor = supervisor;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** What the user typed on the app's login screen, taken by the next sign-in. */
    private String typedId, typedPassword;
    private Account signedIn, elevated;
    private int calls;

    public AuthentService() {
        accounts.put("E1001", new Account("E1001", "Claire", "Vendeuse", "1234", "04A1B2C3", false));
        accounts.put("E2001", new Account("E2001", "Marc", "Responsable", "9999", "04D4E5F6", true));
    }

    /** The user types an employee id and password on the authentication app. */
    public synchronized void enter(String employeeId, String password) {
        typedId = employeeId;
        typedPassword = password;
    }

    public synchronized String getSignedInEmployeeId() {
        return signedIn == null ? null : signedIn.employeeId;
    }

    public synchronized int getCalls() {
        return calls;
    }

    private Account typedAccount() {
        Account a = typedId == null ? null : accounts.get(typedId);
        typedId = null;
        return a != null && a.password.equals(typedPassword) ? a : null;
    }

    private static String userJson(Account a) {
        JsonObject u = new JsonObject();
        u.addProperty("UUID", "standin-" + a.employeeId);
        u.addProperty("isConnected", true);
        u.addProperty("name", a.firstName + " " + a.lastName);
        u.addProperty("id", a.employeeId);
        u.addProperty("firstName", a.firstName);
        u.addProperty("lastName", a.lastName);
        return u.toString();
    }

    private static String token(Account a, boolean elevated) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        JsonObject payload = new JsonObject();
        payload.addProperty("sub", a.employeeId);
        payload.addProperty("employeeID", a.employeeId);
        payload.addProperty("name", a.firstName + " " + a.lastName);
        payload.addProperty("elevated", elevated);
        payload.addProperty("exp", System.currentTimeMillis() / 1000 + 3600);
        return b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }

    private synchronized void answer(UserServiceRemoteCallback callback, String value, String error) throws RemoteException {
        calls++;
        callback.onResult(new UserServiceResult(value, error));
    }

    @Override
    public void signIn(UserServiceRemoteCallback callback) throws RemoteException {
        Account a;
        synchronized (this) {
            a = typedAccount();
            if (a != null) signedIn = a;
        }
        if (a == null) answer(callback, null, "Identifiant ou mot de passe incorrect");
        else answer(callback, userJson(a), null);
    }

    @Override
    public void getAccessToken(UserServiceRemoteCallback callback) throws RemoteException {
        Account a;
        synchronized (this) {
            a = signedIn;
        }
        answer(callback, a == null ? null : token(a, false), null);
    }

    @Override
    public void getAccessTokenAndRefresh(UserServiceRemoteCallback callback) throws RemoteException {
        getAccessToken(callback);
    }

    @Override
    public void getUser(UserServiceRemoteCallback callback) throws RemoteException {
        Account a;
        synchronized (this) {
            a = signedIn;
        }
        answer(callback, a == null ? null : userJson(a), null);
    }

    @Override
    public void isConnected(UserServiceRemoteCallback callback) throws RemoteException {
        answer(callback, String.valueOf(getSignedInEmployeeId() != null), null);
    }

    @Override
    public void isAccessTokenValid(UserServiceRemoteCallback callback) throws RemoteException {
        isConnected(callback);
    }

    @Override
    public void isRefreshTokenValid(UserServiceRemoteCallback callback) throws RemoteException {
        isConnected(callback);
    }

    @Override
    public void isAuthorized(UserServiceRemoteCallback callback) throws RemoteException {
        isConnected(callback);
    }

    @Override
    public void refreshToken(UserServiceRemoteCallback callback) throws RemoteException {
        Account a;
        synchronized (this) {
            a = signedIn;
        }
        if (a == null) answer(callback, null, "Aucun utilisateur connecté");
        else answer(callback, token(a, false), null);
    }

    @Override
    public void signOut(UserServiceRemoteCallback callback) throws RemoteException {
        synchronized (this) {
            signedIn = null;
            elevated = null;
        }
        answer(callback, "", null);
    }

    @Override
    public void mifareIdentification(UserServiceRemoteCallback callback) throws RemoteException {
        answer(callback, null, "Aucun badge présenté");
    }

    /** A badge read by the till: the account holding it is signed in. */
    @Override
    public void identification(String mifareId, UserServiceRemoteCallback callback) throws RemoteException {
        Account found = null;
        synchronized (this) {
            for (Account a : accounts.values()) {
                if (a.badge.equalsIgnoreCase(mifareId)) found = a;
            }
            if (found != null) signedIn = found;
        }
        if (found == null) {
            answer(callback, null, "Badge inconnu : " + mifareId);
        } else {
            JsonObject info = new JsonObject();
            info.addProperty("id", mifareId);
            info.addProperty("employeeId", found.employeeId);
            answer(callback, info.toString(), null);
        }
    }

    /** A supervisor signs in over the current user (the typed account must be a supervisor). */
    @Override
    public void elevatedSignIn(UserServiceRemoteCallback callback) throws RemoteException {
        Account a;
        synchronized (this) {
            a = typedAccount();
            if (a != null && !a.supervisor) a = null;
            if (a != null) elevated = a;
        }
        if (a == null) answer(callback, null, "Compte superviseur requis");
        else answer(callback, userJson(a), null);
    }

    @Override
    public void getElevatedAccessToken(UserServiceRemoteCallback callback) throws RemoteException {
        Account a;
        synchronized (this) {
            a = elevated;
        }
        answer(callback, a == null ? null : token(a, true), null);
    }

    @Override
    public void isElevatedAccessTokenValid(UserServiceRemoteCallback callback) throws RemoteException {
        Account a;
        synchronized (this) {
            a = elevated;
        }
        answer(callback, String.valueOf(a != null), null);
    }

    @Override
    public void elevatedSignOut(UserServiceRemoteCallback callback) throws RemoteException {
        synchronized (this) {
            elevated = null;
        }
        answer(callback, "", null);
    }
}
