package acc.db.accapp;

import acc.db.acclva.ActivationActivity;
import acc.db.acclva.ActivationRecordReport;
import acc.db.acclva.BalanceActiveReport;
import acc.db.acclva.SalesActiveReport;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Base for launcher screens: maps a tapped menu item to the activity it opens. Every ID field
 * starts as "" and is matched against item.first, so an ID never assigned here can still match an
 * item whose first text is empty.
 */
public abstract class LangProvider extends SocketBaseActivity {

    /**
     * Pattern arrays stay null until filled; clickPart checks each one for null before looping
     * over it.
     */
    private ReportOptions2[] assemblePatternsID;
    private ReportOptions2[] billsPatternsID;
    private ReportOptions2[] bondsHrPatternsID;
    private ReportOptions2[] bondsPatternsID;
    private ReportOptions2[] posBondsPatternsID;
    private ReportOptions2[] posPatternsID;
    private ReportOptions2[] transferPatternsID;
    private String waiterPos1ID = "";
    private String waiterPos2ID = "";
    private String catalogue1ID = "";
    private String catalogue2ID = "";

    private String displayScreenID = "";

    private String roleSystemID = "";
    private String roleSystemScreenID = "";
    private String selfServicePosID = "";
    private String customerScreenID = "";
    private String adminAppID = "";
    private String ordersPOSID = "";
    private String mapTableID = "";
    private String searchWindowID = "";
    private String searchWindowBusinessID = "";
    private String salesPosReportID = "";
    private String taxPosReportID = "";


    private String materialsReportID = "";
    private String partsReportID = "";
    private String usersReportID = "";

    private String bondReportPosID = "";


    private String bondMovementReportPosID = "";

    private String recycleBinBillPosID = "";
    private String recycleBinBondPosID = "";


    private String cardOffersMaterialsID = "";
    private String mergerBillingID = "";
    private String deleteDemoDbID = "";
    private String billMarginsID = "";
    private String deliveryPosID = "";


    private String activationOptionsID = "";
    private String activationReportID = "";
    private String activationMovementReportID = "";
    private String activationBalanceReportID = "";

    private String chartAccountsID = "";
    private String chartMaterialsID = "";
    private String listMaterialsID = "";
    private String manualInventoryID = "";

    private String visitedListID = "";
    private String cardAccountsID = "";
    private String cardCustomersID = "";
    private String cardSimpleCustID = "";
    private String cardWaitersID = "";
    private String cardTablesID = "";
    private String cardShowroomsID = "";
    private String cardPartsID = "";
    private String cardGroupsID = "";
    private String cardBranchsID = "";
    private String cardCurrencyID = "";
    private String cardCostCenterID = "";
    private String exchangeCurrenciesID = "";
    private String cardMaterialsID = "";
    private String cardStoresID = "";
    private String cardTaxesID = "";
    private String cardPricesID = "";

    private String cardNotesID = "";
    private String cardNotesCancelID = "";
    private String cardPrintersID = "";

    private String barcodePrinterID = "";
    private String smartMaterialsID = "";
    private String cardUsersID = "";


    private String entryBondsID = "";
    private String revenueID = "";
    private String expensesID = "";
    private String journalVoucherID = "";
    private String movementFundID = "";


    private String balanceID = "";
    private String recordUsageStatusID = "";
    private String reportLedgerID = "";
    private String bondMovementReportAccID = "";

    private String taxBondReportID = "";
    private String trialBalanceID = "";
    private String finalAccountsID = "";
    private String reportGraphID = "";

    private String accountStatementID = "";
    private String balancesCustomersID = "";
    private String dailyMovementReportID = "";
    private String articleMovementReportID = "";
    private String materialsInventoryReportID = "";
    private String materialsProfitsReportID = "";
    private String billsProfitsReportID = "";
    private String movementsSummaryReportID = "";
    private String salesBillReportID = "";
    private String recycleBinBillAccID = "";
    private String recycleBinBondAccID = "";
    private String taxBillReportID = "";


    // clinics
    private String appointmentsID = "";
    private String reviewsID = "";
    private String reviewsReportID = "";

    private String cardPatientsID = "";
    private String cardAppointmentsID = "";
    private String cardTypeAppointmentsID = "";

    private String employeePermanenceID = "";
    private String cardEmployeesID = "";
    private String cardSalarySystemID = "";
    private String cardPermanencesID = "";
    private String permanenceReportID = "";

    //HR
    private String cardHrPartsID = "";
    private String cardJobsID = "";
    private String cardWorkShiftID = "";


    /**
     * Tries each ID group in a fixed order and returns at the first match, so an item whose text
     * equals two IDs opens only the earlier target. Returns false on the version gate, after
     * opening an ad URL, on any exception, and when nothing matches; otherwise it returns whatever
     * showActivityReconnect returns.
     */
    @Override
    public boolean clickPart(PartItem item) {


        // only proceed when a minimum version is set and this build satisfies it
        if (DbHelper.minVersionCode == -1 || DbHelper.minVersionCode > ArbGlobal.getVersionCode(this)) {
            return false;
        }

        try {
            // Runs before any routing, so it happens on every click that passes the version gate,
            // even if the click opens nothing.
            showCustomerScreen();
            ArbGlobal.addMes(DbHelper.adsUrl);
            // A pending ad URL takes over this click: it is cleared before it opens so it shows
            // only once, and the tapped item is not opened until the next click.
            if (!DbHelper.adsUrl.equals("")) {
                String urlRndAdv = DbHelper.adsUrl;
                DbHelper.adsUrl = "";
                openAdsUrl(this, urlRndAdv);

                return false;
            }


            // POS patterns must match on both title and subtitle; the other pattern groups below
            // match on title alone.
            if (posPatternsID != null) {
                for (int i = 0; i < posPatternsID.length; i++) {
                    if (item.first.equals(posPatternsID[i].title) && item.second.equals(posPatternsID[i].subtitle)) {

                        // Position 1 opens PosSales; every other position, unknown values
                        // included, falls back to PosTouchBase.
                        if (posPatternsID[i].position == 1)
                            return showActivityReconnect(PosSales.class, getParameterGUID("PatternsGUID", posPatternsID[i].title));
                        else
                            return showActivityReconnect(PosTouchBase.class, getParameterGUID("PatternsGUID", posPatternsID[i].title));
                    }
                }
            }


            // The two waiter screens and the delivery map share one activity per kind and differ
            // only in which pattern GUID from DbHelper they receive.
            if (item.first.equals(waiterPos1ID)) {
                return showActivityReconnect(PosWaiter.class, getParameterGUID("PatternsGUID", DbHelper.firstPosPatternGuid));
            } else if (item.first.equals(waiterPos2ID)) {
                return showActivityReconnect(PosWaiter.class, getParameterGUID("PatternsGUID", DbHelper.secondPosPatternGuid));
            } else if (item.first.equals(deliveryPosID)) {
                return showActivityReconnect(MapDelivery.class, getParameterGUID("PatternsGUID", DbHelper.firstPosPatternGuid));
            }

            else if (item.first.equals(catalogue1ID)) {
                // TypeMenu 0 is the catalogue mode and TypeMenu 1 is self-service; both pass an
                // empty PriceFieldMenu.
                return showActivityReconnect(PosMenu.class, getParameterGUID("PatternsGUID", DbHelper.firstPosPatternGuid, "TypeMenu", 0, "PriceFieldMenu", ""));
            } else if (item.first.equals(catalogue2ID)) {
                return showActivityReconnect(PosMenu.class, getParameterGUID("PatternsGUID", DbHelper.secondPosPatternGuid, "TypeMenu", 0, "PriceFieldMenu", ""));
            }  else if (item.first.equals(selfServicePosID)) {
                return showActivityReconnect(PosMenu.class, getParameterGUID("PatternsGUID", DbHelper.firstPosPatternGuid, "TypeMenu", 1, "PriceFieldMenu", ""));
            } else if (item.first.equals(searchWindowID) || item.first.equals(searchWindowBusinessID)) {
                return showActivityReconnect(PosSearch.class);
            } else if (item.first.equals(displayScreenID)) {
                return showActivityReconnect(PosDisplay.class);
            }
            else if (item.first.equals(roleSystemScreenID)) {
                return showActivityReconnect(RoleSystemScreen.class);
            } else if (item.first.equals(roleSystemID)) {
                return showActivityReconnect(RoleSystem.class);
            }else if (item.first.equals(customerScreenID)) {
                return showActivityReconnect(PosCustomerPresentation.class);
            }
            else if (item.first.equals(adminAppID)) {
                return showActivityReconnect(PosAdmin.class);
            } else if (item.first.equals(ordersPOSID)) {
                return showActivityReconnect(PosOrder.class);
            } else if (item.first.equals(cardSimpleCustID)) {
                // The simple and full customer cards are one activity, told apart by the
                // isSimpleCard flag.
                return showActivityReconnect(CardCustomers.class, getParameterBool("isSimpleCard", true));
            } else if (item.first.equals(cardCustomersID)) {
                return showActivityReconnect(CardCustomers.class, getParameterBool("isSimpleCard", false));
            } else if (item.first.equals(cardWaitersID)) {
                return showActivityReconnect(CardWaiters.class);
            } else if (item.first.equals(cardTablesID)) {
                return showActivityReconnect(CardTables.class);
            } else if (item.first.equals(cardShowroomsID)) {
                return showActivityReconnect(CardShowrooms.class);
            } else if (item.first.equals(cardPartsID)) {
                return showActivityReconnect(CardParts.class);
            } else if (item.first.equals(cardGroupsID)) {
                return showActivityReconnect(CardGroups.class);
            } else if (item.first.equals(cardBranchsID)) {
                return showActivityReconnect(CardBranchs.class);
            } else if (item.first.equals(cardCurrencyID)) {
                return showActivityReconnect(CardCurrency.class);
            } else if (item.first.equals(cardCostCenterID)) {
                return showActivityReconnect(CardCost.class);
            } else if (item.first.equals(exchangeCurrenciesID)) {
                return showActivityReconnect(ExchangeCurrencies.class);
            } else if (item.first.equals(cardMaterialsID)) {
                return showActivityReconnect(CardMaterials.class);
            } else if (item.first.equals(cardStoresID)) {
                return showActivityReconnect(CardStores.class);
            } else if (item.first.equals(cardTaxesID)) {
                return showActivityReconnect(CardTaxes.class);
            } else if (item.first.equals(cardPricesID)) {
                return showActivityReconnect(CardPrices.class);
            } else if (item.first.equals(cardNotesID)) {
                return showActivityReconnect(CardNotes.class);
            }
            else if (item.first.equals(cardNotesCancelID)) {
                return showActivityReconnect(CardNotesCanecl.class);
            }

            else if (item.first.equals(cardPrintersID)) {
                return showActivityReconnect(CardPrinters.class);
            }

            else if (item.first.equals(barcodePrinterID)) {
                return showActivityReconnect(BarcodePrinter.class);
            }

            else if (item.first.equals(smartMaterialsID)) {
                return showActivityReconnect(SmartMaterials.class);
            }

            else if (item.first.equals(cardUsersID)) {
                return showActivityReconnect(CardUsers.class);
            } else if (item.first.equals(cardPatientsID)) {
                return showActivityReconnect(CardPatients.class);
            } else if (item.first.equals(cardTypeAppointmentsID)) {
                return showActivityReconnect(CardTypeAppointments.class);
            } else if (item.first.equals(cardAppointmentsID)) {
                return showActivityReconnect(CardAppointments.class);
            } else if (item.first.equals(cardEmployeesID)) {
                return showActivityReconnect(CardEmployees.class);
            } else if (item.first.equals(appointmentsID)) {
                return showActivityReconnect(Appointments.class);
            } else if (item.first.equals(reviewsID)) {
                return showActivityReconnect(CardReviews.class);
            } else if (item.first.equals(reviewsReportID)) {
                return showActivityReconnect(ReviewsReport.class);
            } else if (item.first.equals(cardSalarySystemID)) {
                return showActivityReconnect(CardSalarySystem.class);
            } else if (item.first.equals(cardHrPartsID)) {
                return showActivityReconnect(CardHrParts.class);
            } else if (item.first.equals(cardJobsID)) {
                return showActivityReconnect(CardJobs.class);
            } else if (item.first.equals(cardWorkShiftID)) {
                return showActivityReconnect(CardShifts.class);
            } else if (item.first.equals(cardPermanencesID)) {
                return showActivityReconnect(CardPermanences.class);
            } else if (item.first.equals(employeePermanenceID)) {
                return showActivityReconnect(EmployeePermanence.class);
            } else if (item.first.equals(permanenceReportID)) {
                return showActivityReconnect(PermanenceReport.class);
            }

            else if (item.first.equals(mapTableID)) {
                return showActivityReconnect(MapTable.class);
            }

            else if (item.first.equals(salesPosReportID)) {
                // The sales report and its bill recycle bin are one activity; isDeletedBill true
                // shows deleted bills.
                return showActivityReconnect(SalesPosReport.class, getParameterBool("isDeletedBill", false));
            }

            else if (item.first.equals(recycleBinBillPosID)) {
                return showActivityReconnect(SalesPosReport.class, getParameterBool("isDeletedBill", true));
            }

            else if (item.first.equals(taxPosReportID)) {
                return showActivityReconnect(TaxPosReport.class);
            }
            else if (item.first.equals(partsReportID)) {
                return showActivityReconnect(PartsReport.class);
            }
            else if (item.first.equals(usersReportID)) {
                return showActivityReconnect(UsersReport.class);
            }

            else if (item.first.equals(bondReportPosID)) {
                return showActivityReconnect(BondPosReport.class);
            }
            else if (item.first.equals(bondMovementReportPosID)) {
                // The same isDeletedBill switch separates bond movements from the bond recycle
                // bin.
                return showActivityReconnect(BondPosMovementReport.class, getParameterBool("isDeletedBill", false));
            }
            else if (item.first.equals(recycleBinBondPosID)) {
                return showActivityReconnect(BondPosMovementReport.class, getParameterBool("isDeletedBill", true));
            }
            else if (item.first.equals(cardOffersMaterialsID)) {
                return showActivityReconnect(OffersMaterials.class);
            }
            else if (item.first.equals(materialsReportID)) {
                return showActivityReconnect(MaterialsPosReport.class);
            }
            else if (item.first.equals(mergerBillingID)) {
                return showActivityReconnect(MigrateBilling.class);
            }
            // This check starts a new if chain, so a deleteDemoDb match does not return here; it
            // goes on through every later check and ends up returning false.
            if (item.first.equals(deleteDemoDbID)) {
                ActivationHelper activationHelper = new ActivationHelper(this);
            }


            // Revenue, expenses, journal voucher and fund movement pass their own ID as the
            // pattern GUID, so these IDs must hold pattern GUIDs rather than menu keys.
            if (item.first.equals(revenueID)) {
                return showActivityReconnect(BondsSmart.class, getParameterGUID("PatternsGUID", revenueID));
            } else if (item.first.equals(expensesID)) {
                return showActivityReconnect(BondsSmart.class, getParameterGUID("PatternsGUID", expensesID));
            } else if (item.first.equals(journalVoucherID)) {
                return showActivityReconnect(Bonds.class, getParameterGUID("PatternsGUID", journalVoucherID));
            } else if (item.first.equals(movementFundID)) {
                return showActivityReconnect(MovementFund.class, getParameterGUID("PatternsGUID", movementFundID));
            } else if (item.first.equals(chartAccountsID)) {
                return showActivityReconnect(ChartAccounts.class);
            } else if (item.first.equals(activationOptionsID) && activationOptionsID.equals("activation_options") && LicenseHelper.isActivationLocked()) {
                return showActivityReconnect(ActivationActivity.class);
            } else if (item.first.equals(activationReportID) && activationReportID.equals("activation_report") && LicenseHelper.isActivationLocked()) {
                return showActivityReconnect(SalesActiveReport.class);
            } else if (item.first.equals(activationMovementReportID) && activationMovementReportID.equals("activation_movement_report") && LicenseHelper.isActivationLocked()) {
                return showActivityReconnect(ActivationRecordReport.class);
            } else if (item.first.equals(activationBalanceReportID) && activationBalanceReportID.equals("activation_balance_report") && LicenseHelper.isActivationLocked()) {
                return showActivityReconnect(BalanceActiveReport.class);
            } else if (item.first.equals(chartMaterialsID)) {
                return showActivityReconnect(ChartMaterials.class);
            } else if (item.first.equals(listMaterialsID)) {
                return showActivityReconnect(ListMaterials.class);
            } else if (item.first.equals(manualInventoryID)) {
                return showActivityReconnect(ManualInventory.class);
            } else if (item.first.equals(visitedListID)) {
                return showActivityReconnect(VisitedList.class);
            }
            else if (item.first.equals(cardAccountsID)) {
                return showActivityReconnect(CardAccounts.class);
            } else if (item.first.equals(entryBondsID)) {
                return showActivityReconnect(EntryBonds.class);
            }

            else if (item.first.equals(reportLedgerID) || item.first.equals(balanceID)) {

                // One ledger activity serves both items: type 1 is the balance view and type 0 is
                // the ledger.
                if (item.first.equals(balanceID))
                    return showActivityReconnect(LedgerReport.class, getParameterInt("type", 1));
                else
                    return showActivityReconnect(LedgerReport.class, getParameterInt("type", 0));
            }
            else if (item.first.equals(bondMovementReportAccID)) {
                return showActivityReconnect(BondAccMovementReport.class);
            } else if (item.first.equals(taxBondReportID)) {
                return showActivityReconnect(TaxBondReport.class, getParameterInt("type", 0));
            } else if (item.first.equals(reportGraphID)) {
                return showActivityReconnect(GraphReport.class);
            }



            // The pattern groups below are checked in sequence, so a title found in more than one
            // array opens the first group's screen: transfer, then assemble, bills and bonds.
            if (transferPatternsID != null) {
                for (int i = 0; i < transferPatternsID.length; i++) {
                    if (item.first.equals(transferPatternsID[i].title)) {
                        return showActivityReconnect(TransferOperation.class, getParameterGUID("PatternsGUID", transferPatternsID[i].title));
                    }
                }
            }

            if (assemblePatternsID != null) {
                for (int i = 0; i < assemblePatternsID.length; i++) {
                    if (item.first.equals(assemblePatternsID[i].title)) {
                        return showActivityReconnect(AssembleOperation.class, getParameterGUID("PatternsGUID", assemblePatternsID[i].title));
                    }
                }
            }

            if (billsPatternsID != null) {
                for (int i = 0; i < billsPatternsID.length; i++) {
                    if (item.first.equals(billsPatternsID[i].title)) {
                        return showActivityReconnect(Bills.class, getParameterGUID("PatternsGUID", billsPatternsID[i].title));
                    }
                }
            }
            // Bill margins uses the Bills screen with its own ID as the pattern GUID, like the
            // bond IDs above.
            if (item.first.equals(billMarginsID)) {
                return showActivityReconnect(Bills.class, getParameterGUID("PatternsGUID", billMarginsID));
            }
            if (bondsPatternsID != null) {
                for (int i = 0; i < bondsPatternsID.length; i++) {
                    if (item.first.equals(bondsPatternsID[i].title)) {
                        // Position 0 opens BondsSmart, 1 or 3 opens Bonds, and 2 or 5 opens
                        // MovementFund. Any other position matches nothing and the loop keeps
                        // looking through the remaining entries and groups.
                        if (bondsPatternsID[i].position == 0) {
                            return showActivityReconnect(BondsSmart.class, getParameterGUID("PatternsGUID", bondsPatternsID[i].title));
                        } else if (bondsPatternsID[i].position == 1 || bondsPatternsID[i].position == 3) {
                            return showActivityReconnect(Bonds.class, getParameterGUID("PatternsGUID", bondsPatternsID[i].title));
                        } else if (bondsPatternsID[i].position == 2 || bondsPatternsID[i].position == 5) {
                            return showActivityReconnect(MovementFund.class, getParameterGUID("PatternsGUID", bondsPatternsID[i].title));
                        }
                    }
                }
            }
            if (bondsHrPatternsID != null) {
                for (int i = 0; i < bondsHrPatternsID.length; i++) {
                    if (item.first.equals(bondsHrPatternsID[i].title)) {
                        // HR bond patterns handle only positions 3 and 5; other positions go on to
                        // the POS bond patterns.
                        if (bondsHrPatternsID[i].position == 3) {
                            return showActivityReconnect(Bonds.class, getParameterGUID("PatternsGUID", bondsHrPatternsID[i].title));
                        } else if (bondsHrPatternsID[i].position == 5) {
                            return showActivityReconnect(MovementFund.class, getParameterGUID("PatternsGUID", bondsHrPatternsID[i].title));
                        }
                    }
                }
            }
            if (posBondsPatternsID != null) {
                for (int i = 0; i < posBondsPatternsID.length; i++) {
                    if (item.first.equals(posBondsPatternsID[i].title)) {
                        return showActivityReconnect(BondsPos.class, getParameterGUID("PatternsGUID", posBondsPatternsID[i].title));
                    }
                }
            }
            if (item.first.equals(accountStatementID)) {
                return showActivityReconnect(CustomerAccountStatementReport.class);
            } else if (item.first.equals(balancesCustomersID)) {
                return showActivityReconnect(BalancesCustomersReport.class);
            } else if (item.first.equals(dailyMovementReportID)) {
                return showActivityReconnect(DailyMovementReport.class);
            } else if (item.first.equals(articleMovementReportID)) {
                return showActivityReconnect(ArticleMovementReport.class);
            } else if (item.first.equals(materialsInventoryReportID)) {
                return showActivityReconnect(MaterialsInventoryReport.class);
            } else if (item.first.equals(materialsProfitsReportID)) {
                return showActivityReconnect(MaterialsProfitsReport.class);
            } else if (item.first.equals(billsProfitsReportID)) {
                return showActivityReconnect(BillsProfitsReport.class);
            } else if (item.first.equals(movementsSummaryReportID)) {
                return showActivityReconnect(MovementsSummaryReport.class);
            } else if (item.first.equals(salesBillReportID)) {
                // Type 1 opens the same sales bill report as the accounting bill recycle bin.
                return showActivityReconnect(SalesBillReport.class, getParameterInt("type", 0));
            } else if (item.first.equals(recycleBinBillAccID)) {
                return showActivityReconnect(SalesBillReport.class, getParameterInt("type", 1));
            } else if (item.first.equals(recycleBinBondAccID)) {
                return showActivityReconnect(DeletedBondReport.class);
            }

            else if (item.first.equals(taxBillReportID)) {
                return showActivityReconnect(TaxBillReport.class);
            }

            else if (item.first.equals(trialBalanceID)) {
                return showActivityReconnect(TrialBalanceReport.class);
            } else if (item.first.equals(finalAccountsID)) {
                return showActivityReconnect(FinalAccountsReport.class);
            } else if (item.first.equals(recordUsageStatusID)) {
                return showActivityReconnect(RecordUsageStatusReport.class);
            } else if (item.first.equals("setting")) {
                showSetting();
            } else if (item.first.equals("sync")) {
                syncInActivity(this);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc245", ex);
            return false;
        }

        return false;
    }

}
