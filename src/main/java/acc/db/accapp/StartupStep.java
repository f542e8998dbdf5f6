/*
 * Runnable that performs one startup step on the session, chosen by number: 0 reloads the language
 * layout, 1 opens the language screen or the login, 2 starts the menu, and any other value starts
 * the database.
 */
package acc.db.accapp;

public final class StartupStep implements Runnable {
    public final AppMenuBase session;
    public final int step;

    
  public StartupStep(AppMenuBase session, int step) {
   super();
    this.step = step;
      this.session = session;
  }
    
  @Override
  public final void run() {
    switch (step) {
      case 0:
        this.session.reloadLanguageLayout();
        break;
      case 1:
          // The startLangDB setting decides whether startup opens the language screen or the login.
          boolean mainNav = SettingsStore.startLangDB;
          if (mainNav)
            this.session.startLanguage();
          else
            this.session.showLogin();
        
        break;
      case 2:
        this.session.startMenu();
        break;
      default:
        this.session.startDB();
        break;
    }
  }
    

}
