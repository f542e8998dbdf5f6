package acc.db.accapp;

public final class MaterialItem {
}
