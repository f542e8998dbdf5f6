package acc.db.accapp;

public final class ConfigSettings {
}
