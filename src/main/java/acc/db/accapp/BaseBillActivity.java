package acc.db.accapp;

public abstract class BaseBillActivity extends BaseDocumentActivity {
}
