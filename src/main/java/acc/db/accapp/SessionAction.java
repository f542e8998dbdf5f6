package acc.db.accapp;

// Session action enumeration
public enum SessionAction { Login, Logout };
