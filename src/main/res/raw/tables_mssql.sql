create table Users (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0,
	Password nvarchar(1000) DEFAULT '',
	Type int DEFAULT 0,
	IsAdmin bit DEFAULT 0,
	IsUserCustomization bit DEFAULT 0,
	IsShowPatternsOnly bit DEFAULT 0,
	IsOfflineWorkOnly bit DEFAULT 0,
	Address nvarchar(250) DEFAULT '',
	MaxDiscRate float DEFAULT 0,
	AlertPrice int DEFAULT 0,
	BanPrice int DEFAULT 0,
	PrinterGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	StoreGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CostGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	BranchGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Mac nvarchar(4000) DEFAULT ''
)
GO
create table Currency (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0,
	CurrencyVal float DEFAULT 0,
	PartName nvarchar(250) DEFAULT '',
	PartLatinName nvarchar(250) DEFAULT '',
	PartPrecision int DEFAULT 0,
	IsDef bit DEFAULT 0
)
GO
create table Accounts (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0,
	ParentGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	FinalGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CostGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	TaxGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CurrencyGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CurrencyVal float DEFAULT 0,
	IsForceCostCenter bit DEFAULT 0,
	Type int DEFAULT 0,
	TypeBalance int DEFAULT 0,
	TaxNumber nvarchar(50) DEFAULT '',
	Debit float DEFAULT 0,
	Credit float DEFAULT 0,
	UseCurrencyID int DEFAULT 0,
	UseTieID int DEFAULT 0,
	IsUseTieDef bit DEFAULT 0
)
GO
create table Customers (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0,
	AccountGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CostGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	GroupGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	AddyGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Addy2GUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Password nvarchar(1000) DEFAULT '',
	Phone nvarchar(50) DEFAULT '',
	Mobile nvarchar(50) DEFAULT '',
	Address nvarchar(250) DEFAULT '',
	Address2 nvarchar(250) DEFAULT '',
	Latitude nvarchar(50) DEFAULT '',
	Longitude nvarchar(50) DEFAULT '',
	Fingerprint nvarchar(4000) DEFAULT '',
	Email nvarchar(250) DEFAULT '',
	TaxNumber nvarchar(50) DEFAULT '',
	CountryCode nvarchar(50) DEFAULT '',
	City nvarchar(250) DEFAULT '',
	StreetName nvarchar(250) DEFAULT '',
	BuildingNumber nvarchar(50) DEFAULT '',
	Postbox nvarchar(50) DEFAULT '',
	CommercialRegistry nvarchar(50) DEFAULT '',
	DefPrice int DEFAULT 0,
	DefDiscount float DEFAULT 0,
	IsViewPos bit DEFAULT 0,
	IsWeb bit DEFAULT 0,
	DateJoin datetime NULL,
	Barcode nvarchar(50) DEFAULT '',
	CustomizeField1 nvarchar(250) DEFAULT '',
	CustomizeField2 nvarchar(250) DEFAULT '',
	CustomizeField3 nvarchar(250) DEFAULT ''
)
GO
create table Hosts (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0,
	Password nvarchar(1000) DEFAULT '',
	UserBillGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	PosPatternsGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	PosPatterns2GUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	BranchGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Phone nvarchar(50) DEFAULT '',
	IsClose bit DEFAULT 0,
	IsCancelOrder bit DEFAULT 0,
	IsPrint bit DEFAULT 0,
	IsEdit bit DEFAULT 0,
	IsSetting bit DEFAULT 0,
	IsDelivery bit DEFAULT 0,
	IsPayment bit DEFAULT 0,
	IsChangePrice bit DEFAULT 0,
	IsViewPos bit DEFAULT 0,
	Type int DEFAULT 0
)
GO
create table Tables (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0,
	HostGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	ShowroomGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Persons int DEFAULT 0,
	IsMaterialOpen bit DEFAULT 0
)
GO
create table Showrooms (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0,
	ParentGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table Printers (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0,
	Company int DEFAULT 0,
	Model int DEFAULT 0,
	Server nvarchar(250) DEFAULT '',
	Footer int DEFAULT 0,
	Contact int DEFAULT 0,
	IsPrintImage bit DEFAULT 0,
	IsBuzzer bit DEFAULT 0,
	Size int DEFAULT 0,
	IsOpenDrawer bit DEFAULT 0
)
GO
create table Prices (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0,
	Price0 float DEFAULT 0,
	Price1 float DEFAULT 0,
	Price2 float DEFAULT 0,
	Price3 float DEFAULT 0,
	Price4 float DEFAULT 0,
	Price5 float DEFAULT 0,
	Price6 float DEFAULT 0,
	Price7 float DEFAULT 0,
	Price8 float DEFAULT 0,
	Price9 float DEFAULT 0,
	Price10 float DEFAULT 0,
	Price11 float DEFAULT 0,
	Price12 float DEFAULT 0,
	Price13 float DEFAULT 0,
	Price14 float DEFAULT 0
)
GO
create table Parts (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0,
	ParentGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	PrinterGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	BranchGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	IsMaster bit DEFAULT 0,
	IsWithoutPrint bit DEFAULT 0,
	IsOrderScreen bit DEFAULT 0
)
GO
create table Groups (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT -1,
	ParentGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	IsWeb bit DEFAULT 0,
	IsViewPos bit DEFAULT 0,
	IsViewWaiters bit DEFAULT 0
)
GO
create table Materials (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT -1,
	GroupGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	PartGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	TaxGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CostGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CurrencyGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CurrencyVal float DEFAULT 0,
	PriceGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	SizeGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	ColorGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Type int DEFAULT 0,
	Unity nvarchar(50) DEFAULT '',
	Unit2 nvarchar(50) DEFAULT '',
	Unit3 nvarchar(50) DEFAULT '',
	Unit4 nvarchar(50) DEFAULT '',
	Unit5 nvarchar(50) DEFAULT '',
	DefUnit int DEFAULT 0,
	Unit2Fact float DEFAULT 0,
	Unit3Fact float DEFAULT 0,
	Unit4Fact float DEFAULT 0,
	Unit5Fact float DEFAULT 0,
	Barcode nvarchar(50) DEFAULT '',
	Barcode2 nvarchar(50) DEFAULT '',
	Barcode3 nvarchar(50) DEFAULT '',
	Barcode4 nvarchar(50) DEFAULT '',
	Barcode5 nvarchar(50) DEFAULT '',
	Wholesale float DEFAULT 0,
	Wholesale2 float DEFAULT 0,
	Wholesale3 float DEFAULT 0,
	Wholesale4 float DEFAULT 0,
	Wholesale5 float DEFAULT 0,
	WholesaleHalf float DEFAULT 0,
	WholesaleHalf2 float DEFAULT 0,
	WholesaleHalf3 float DEFAULT 0,
	WholesaleHalf4 float DEFAULT 0,
	WholesaleHalf5 float DEFAULT 0,
	Consumer float DEFAULT 0,
	Consumer2 float DEFAULT 0,
	Consumer3 float DEFAULT 0,
	Consumer4 float DEFAULT 0,
	Consumer5 float DEFAULT 0,
	Distributor float DEFAULT 0,
	Distributor2 float DEFAULT 0,
	Distributor3 float DEFAULT 0,
	Distributor4 float DEFAULT 0,
	Distributor5 float DEFAULT 0,
	Export float DEFAULT 0,
	Export2 float DEFAULT 0,
	Export3 float DEFAULT 0,
	Export4 float DEFAULT 0,
	Export5 float DEFAULT 0,
	Mafraq float DEFAULT 0,
	Mafraq2 float DEFAULT 0,
	Mafraq3 float DEFAULT 0,
	Mafraq4 float DEFAULT 0,
	Mafraq5 float DEFAULT 0,
	Offer float DEFAULT 0,
	Offer2 float DEFAULT 0,
	Offer3 float DEFAULT 0,
	Offer4 float DEFAULT 0,
	Offer5 float DEFAULT 0,
	Last float DEFAULT 0,
	Last2 float DEFAULT 0,
	Last3 float DEFAULT 0,
	Last4 float DEFAULT 0,
	Last5 float DEFAULT 0,
	PriceNull float DEFAULT 0,
	PriceNull2 float DEFAULT 0,
	PriceNull3 float DEFAULT 0,
	PriceNull4 float DEFAULT 0,
	PriceNull5 float DEFAULT 0,
	LastCurrencyVal float DEFAULT 0,
	DefExtra float DEFAULT 0,
	Qty float DEFAULT 0,
	QtyPos float DEFAULT 0,
	IncQty float DEFAULT 0,
	Weigh float DEFAULT 0,
	Size nvarchar(50) DEFAULT '',
	Form nvarchar(50) DEFAULT '',
	Factory nvarchar(50) DEFAULT '',
	IsAssemble bit DEFAULT 0,
	IsPriceFromDetail bit DEFAULT 0,
	IsExpire bit DEFAULT 0,
	IsSerial bit DEFAULT 0,
	IsViewPos bit DEFAULT 0,
	IsViewWaiters bit DEFAULT 0,
	IsWeb bit DEFAULT 0
)
GO
create table Cost (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0,
	ParentGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Type int DEFAULT 0,
	Debit float DEFAULT 0,
	Credit float DEFAULT 0
)
GO
create table Stores (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0,
	ParentGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table Notes (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT -1,
	Price float DEFAULT 0,
	MaterialGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	GroupGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table NotesCancel (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0,
	MaterialGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	GroupGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table Gallery (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0
)
GO
create table Taxes (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0,
	Price float DEFAULT 0,
	Type int DEFAULT 0
)
GO
create table Serial (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table BillsPatterns (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0,
	Type int DEFAULT 0,
	BillType int DEFAULT 0,
	IsInput bit DEFAULT 0,
	CostGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefStoreGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefCustGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefGroupGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefCurrencyGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	BranchGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefPrice int DEFAULT 0,
	DefCostPrice int DEFAULT 0,
	DefBonusPrice int DEFAULT 0,
	DefUnit int DEFAULT 0,
	DefPayType int DEFAULT 0,
	DefDisc float DEFAULT 0,
	DefExtra float DEFAULT 0,
	DefTax float DEFAULT 0,
	RoundTotal float DEFAULT 0,
	DefBillAccGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefCashAccGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefBankAccGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefCardAccGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefGiftAccGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefPaypalAccGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefPointsAccGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefDiscAccGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefExtraAccGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefTaxAccGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefVatAccGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefBonusAccGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefBonusContraAccGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefCostAccGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefStoreAccGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefDiscItemAccGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefExtraItemAccGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	IsAffectCostPrice bit DEFAULT 0,
	IsAffectCustPrice bit DEFAULT 0,
	IsAffectLastPrice bit DEFAULT 0,
	IsAffectProfit bit DEFAULT 0,
	IsAutoEntry bit DEFAULT 0,
	IsAutoWarehouses bit DEFAULT 0,
	IsNotGenerateEntry bit DEFAULT 0,
	IsNotPostWarehouses bit DEFAULT 0,
	IsPrice bit DEFAULT 0,
	IsUnity bit DEFAULT 0,
	IsAllowModifiedDate bit DEFAULT 0,
	IsAllowModifiedTime bit DEFAULT 0,
	IsAllowRepeatNumberRegester bit DEFAULT 0,
	IsMandatoryNumberRegester bit DEFAULT 0,
	IsShowNumberRegester bit DEFAULT 0,
	IsValidationNumberRegester bit DEFAULT 0,
	IsCalVAT bit DEFAULT 0,
	IsVAT bit DEFAULT 0,
	IsVATRate bit DEFAULT 0,
	IsReadOnlyVAT bit DEFAULT 0,
	IsCostCenter bit DEFAULT 0,
	IsCostCenterItems bit DEFAULT 0,
	IsForceCostCenter bit DEFAULT 0,
	IsCostBelongsAccTotal bit DEFAULT 0,
	IsCostBelongsAccTotalContra bit DEFAULT 0,
	IsCostBelongsCustomer bit DEFAULT 0,
	IsCostBelongsItems bit DEFAULT 0,
	IsIncludeCustCashEntry bit DEFAULT 0,
	IsPerpetualInventory bit DEFAULT 0,
	IsDetailsTaxEntry bit DEFAULT 0,
	IsGenerateContraAccount bit DEFAULT 0,
	IsMergingEntry bit DEFAULT 0,
	IsDeleteFinal bit DEFAULT 0,
	IsDiscRate bit DEFAULT 0,
	IsDiscValue bit DEFAULT 0,
	IsExtraRate bit DEFAULT 0,
	IsExtraValue bit DEFAULT 0,
	IsFieldBonusQty bit DEFAULT 0,
	IsFieldStore bit DEFAULT 0,
	IsNotes bit DEFAULT 0,
	IsShowCustInfo bit DEFAULT 0,
	IsShowDisc bit DEFAULT 0,
	IsShowDiscTable bit DEFAULT 0,
	IsShowExtra bit DEFAULT 0,
	IsShowExtraTable bit DEFAULT 0,
	IsShowPayFirst bit DEFAULT 0,
	IsShowPayFirstBank bit DEFAULT 0,
	IsShowPayFirstPoints bit DEFAULT 0,
	IsShowTax bit DEFAULT 0,
	IsShowUserOnlyBills bit DEFAULT 0,
	IsShowVAT bit DEFAULT 0,
	IsShowEditor bit DEFAULT 0,
	IsUseDiscRatio bit DEFAULT 0,
	IsUseExtraRatio bit DEFAULT 0,
	IsUseTaxRatio bit DEFAULT 0,
	IsAccReadonly bit DEFAULT 0,
	IsImposeCustomer bit DEFAULT 0,
	IsModifyPost bit DEFAULT 0,
	IsTableAdditional bit DEFAULT 0,
	IsPaymentTerms bit DEFAULT 0,
	PrintInfo nvarchar(1000) DEFAULT '',
	Color1 int DEFAULT 0,
	Color2 int DEFAULT 0
)
GO
create table BondsPatterns (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0,
	Type int DEFAULT 0,
	DefAccGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefAccFaceGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefCostGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefVatAccGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefCurrencyGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	IsAllowModifiedDate bit DEFAULT 0,
	IsAllowModifiedTime bit DEFAULT 0,
	IsAutoPostingAccounts bit DEFAULT 0,
	IsCalVAT bit DEFAULT 0,
	IsCostAccBoth bit DEFAULT 0,
	IsCostCenter bit DEFAULT 0,
	IsForceCostCenter bit DEFAULT 0,
	IsDeleteFinal bit DEFAULT 0,
	IsEntryEachItem bit DEFAULT 0,
	IsFieldAccount bit DEFAULT 0,
	IsFieldCredit bit DEFAULT 0,
	IsFieldCurrency bit DEFAULT 0,
	IsFieldDebit bit DEFAULT 0,
	IsFieldEquivalent bit DEFAULT 0,
	IsFieldNotes bit DEFAULT 0,
	IsFieldTie bit DEFAULT 0,
	IsFieldVATRate bit DEFAULT 0,
	IsFieldVATValue bit DEFAULT 0,
	IsMandatoryNumberRegester bit DEFAULT 0,
	IsReadOnlyVAT bit DEFAULT 0,
	IsShowAccInfo bit DEFAULT 0,
	IsShowNumberRegester bit DEFAULT 0,
	IsShowUserOnlyBonds bit DEFAULT 0,
	IsNotChangeAccount bit DEFAULT 0,
	IsShowEditor bit DEFAULT 0,
	PrintInfo nvarchar(1000) DEFAULT '',
	Color1 int DEFAULT 0,
	Color2 int DEFAULT 0
)
GO
create table PosPatterns (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0,
	Type int DEFAULT 0,
	TypeMerge int DEFAULT 0,
	BillsPatternsGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	StoreGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	BranchGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	PrinterGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefCustGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefCurrencyGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefGroupGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	InternalVatGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	PosReturnGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefDisc float DEFAULT 0,
	DefExtra float DEFAULT 0,
	DefTax float DEFAULT 0,
	DefPayCust int DEFAULT 0,
	DefPayType int DEFAULT 0,
	DefPrice0 int DEFAULT 6,
	DefPrice1 int DEFAULT 6,
	DefPrice2 int DEFAULT 6,
	DefPrice3 int DEFAULT 6,
	DefStateBill int DEFAULT 0,
	DefStateExternal int DEFAULT 0,
	DefTypeBill int DEFAULT 0,
	DefTypeBillHost int DEFAULT 0,
	DefUnit int DEFAULT 0,
	IsAddress bit DEFAULT 0,
	IsAllowCancel bit DEFAULT 0,
	IsAllowRepeatNumberRegester bit DEFAULT 0,
	IsBarcode bit DEFAULT 0,
	IsButDelivery bit DEFAULT 0,
	IsCalVAT bit DEFAULT 0,
	IsChangePrice bit DEFAULT 0,
	IsCloseAfterPrint bit DEFAULT 0,
	IsDeleteFinal bit DEFAULT 0,
	IsDiscRate bit DEFAULT 0,
	IsDiscValue bit DEFAULT 0,
	IsExtraRate bit DEFAULT 0,
	IsExtraValue bit DEFAULT 0,
	IsFieldBonusQty bit DEFAULT 0,
	IsMandatoryDeliver bit DEFAULT 0,
	IsMandatoryNumberRegester bit DEFAULT 0,
	IsNewAfterOrder bit DEFAULT 0,
	IsNotes bit DEFAULT 0,
	IsPrintOrdersAuto bit DEFAULT 0,
	IsReadOnlyVAT bit DEFAULT 0,
	IsShowBarcode bit DEFAULT 0,
	IsShowCloseBills bit DEFAULT 0,
	IsShowCustInfo bit DEFAULT 0,
	IsShowDate bit DEFAULT 0,
	IsShowDelivery bit DEFAULT 0,
	IsShowDisc bit DEFAULT 0,
	IsShowDiscTable bit DEFAULT 0,
	IsShowEditor bit DEFAULT 0,
	IsShowExtra bit DEFAULT 0,
	IsShowExtraTable bit DEFAULT 0,
	IsShowGift bit DEFAULT 0,
	IsShowGroupMaster bit DEFAULT 0,
	IsShowHoldBills bit DEFAULT 0,
	IsShowHost bit DEFAULT 0,
	IsShowLocation bit DEFAULT 0,
	IsShowMerge bit DEFAULT 0,
	IsShowNumberRegester bit DEFAULT 0,
	IsShowOrder bit DEFAULT 0,
	IsShowPayFirst bit DEFAULT 0,
	IsShowPayFirstBank bit DEFAULT 0,
	IsShowPayType bit DEFAULT 0,
	IsShowPrint bit DEFAULT 0,
	IsShowSearch bit DEFAULT 0,
	IsShowState bit DEFAULT 0,
	IsShowStateBill bit DEFAULT 0,
	IsShowTable bit DEFAULT 0,
	IsShowTax bit DEFAULT 0,
	IsShowType bit DEFAULT 0,
	IsShowUserOnlyBills bit DEFAULT 0,
	IsShowVAT bit DEFAULT 0,
	IsTable bit DEFAULT 0,
	IsTableUsed bit DEFAULT 0,
	IsUnity bit DEFAULT 0,
	IsUseDiscRatio bit DEFAULT 0,
	IsUseExtraRatio bit DEFAULT 0,
	IsUseQuickPrice bit DEFAULT 0,
	IsUseTaxRatio bit DEFAULT 0,
	IsVAT bit DEFAULT 0,
	IsVATRate bit DEFAULT 0,
	IsValidationNumberRegester bit DEFAULT 0,
	PrintInfo nvarchar(1000) DEFAULT '',
	Color1 int DEFAULT 0,
	Color2 int DEFAULT 0
)
GO
create table PosBondsPatterns (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0,
	Type int DEFAULT 0,
	DefAccGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefAccFaceGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefVatAccGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefCurrencyGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	MergePatternsGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	IsCalVAT bit DEFAULT 0,
	IsDeleteFinal bit DEFAULT 0,
	IsFieldAccount bit DEFAULT 0,
	IsFieldCredit bit DEFAULT 0,
	IsFieldDebit bit DEFAULT 0,
	IsFieldNotes bit DEFAULT 0,
	IsFieldVATRate bit DEFAULT 0,
	IsFieldVATValue bit DEFAULT 0,
	IsReadOnlyVAT bit DEFAULT 0,
	IsShowNumberRegester bit DEFAULT 0,
	IsNotChangeAccount bit DEFAULT 0,
	IsShowEditor bit DEFAULT 0,
	IsShowUserOnlyBonds bit DEFAULT 0,
	PrintInfo nvarchar(1000) DEFAULT ''
)
GO
create table EntryBonds (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Date datetime NULL,
	DateTime datetime NULL,
	Notes nvarchar(1000) DEFAULT '',
	ParentGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CurrencyGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CurrencyVal float DEFAULT 0,
	IsPosted bit DEFAULT 0,
	IsRecycleBin bit DEFAULT 0,
	IsImport bit DEFAULT 0,
	IsOffline bit DEFAULT 0,
	DeviceSave int DEFAULT 0,
	DeviceID int DEFAULT 0,
	EditorGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table EntryBondsItems (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ParentGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	AccountGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	ContraAccGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CostGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	ParentVatGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Debit float DEFAULT 0,
	Credit float DEFAULT 0,
	CurrencyGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CurrencyVal float DEFAULT 0,
	Date datetime NULL,
	DateTime datetime NULL,
	Notes nvarchar(1000) DEFAULT '',
	IsImport bit DEFAULT 0
)
GO
create table Bills (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	BillsPatternsGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Date datetime NULL,
	DateTime datetime NULL,
	DeliveryDate datetime NULL,
	Notes nvarchar(1000) DEFAULT '',
	NumberRegester nvarchar(50) DEFAULT '',
	CustGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CustAccGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	StoreGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CostGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CurrencyGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CurrencyVal float DEFAULT 0,
	EntryGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	ReferenceGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	ParentGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	ExportGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	EditorGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	PayType int DEFAULT 0,
	PayCash float DEFAULT 0,
	PayBank float DEFAULT 0,
	PayPoints float DEFAULT 0,
	TotalMats float DEFAULT 0,
	Total float DEFAULT 0,
	TotalFinal float DEFAULT 0,
	TotalNet float DEFAULT 0,
	QtyItems float DEFAULT 0,
	Disc float DEFAULT 0,
	DiscCelsius float DEFAULT 0,
	Extra float DEFAULT 0,
	ExtraCelsius float DEFAULT 0,
	Tax float DEFAULT 0,
	TaxCelsius float DEFAULT 0,
	TaxID int DEFAULT 0,
	Printer int DEFAULT 0,
	Color int DEFAULT 0,
	IsPosted bit DEFAULT 0,
	IsImport bit DEFAULT 0,
	IsExport bit DEFAULT 0,
	IsOffline bit DEFAULT 0,
	IsRecycleBin bit DEFAULT 0,
	DeviceSave int DEFAULT 0,
	DeviceID int DEFAULT 0,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table BillItems (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ParentGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	MaterialGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	StoreGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CostGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Unity int DEFAULT 0,
	Qty float DEFAULT 0,
	BonusQty float DEFAULT 0,
	Price float DEFAULT 0,
	Total float DEFAULT 0,
	TotalFinal float DEFAULT 0,
	Disc float DEFAULT 0,
	DiscCelsius float DEFAULT 0,
	Extra float DEFAULT 0,
	ExtraCelsius float DEFAULT 0,
	VAT float DEFAULT 0,
	VATCelsius float DEFAULT 0,
	VATInclusive float DEFAULT 0,
	VATExclusive float DEFAULT 0,
	VatGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Size nvarchar(50) DEFAULT '',
	Color nvarchar(50) DEFAULT '',
	Printer int DEFAULT 0,
	Notes nvarchar(1000) DEFAULT '',
	IsImport bit DEFAULT 0
)
GO
create table Pos (
	Number int DEFAULT 0,
	NumberDay int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	PosPatternsGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Date datetime NULL,
	DateTime datetime NULL,
	DeliveryDate datetime NULL,
	Notes nvarchar(1000) DEFAULT '',
	NumberRegester nvarchar(50) DEFAULT '',
	CustomerGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CustName nvarchar(250) DEFAULT '',
	CustPhone nvarchar(50) DEFAULT '',
	AddressID int DEFAULT 0,
	HostGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	TableGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Persons int DEFAULT 0,
	TypeBill int DEFAULT 0,
	StateBill int DEFAULT 0,
	CloseType int DEFAULT 0,
	ReferenceGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	ExportGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	WebGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	ParentGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	EditorGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	UserCreateGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CurrencyGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CurrencyVal float DEFAULT 0,
	PayType int DEFAULT 0,
	PayCash float DEFAULT 0,
	PayBank float DEFAULT 0,
	PayPoints float DEFAULT 0,
	Paid float DEFAULT 0,
	TotalMats float DEFAULT 0,
	Total float DEFAULT 0,
	TotalFinal float DEFAULT 0,
	TotalNet float DEFAULT 0,
	Qty float DEFAULT 0,
	QtyItems float DEFAULT 0,
	QtyPos float DEFAULT 0,
	Disc float DEFAULT 0,
	DiscCelsius float DEFAULT 0,
	Extra float DEFAULT 0,
	ExtraCelsius float DEFAULT 0,
	Tax float DEFAULT 0,
	TaxCelsius float DEFAULT 0,
	TaxID int DEFAULT 0,
	Printer int DEFAULT 0,
	Signatures nvarchar(4000) DEFAULT '',
	IsExport bit DEFAULT 0,
	IsRecycleBin bit DEFAULT 0,
	DeviceSave int DEFAULT 0,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table PosItems (
	Number int DEFAULT 0,
	NumberOrder int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ParentGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	MaterialGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Unity int DEFAULT 0,
	Qty float DEFAULT 0,
	BonusQty float DEFAULT 0,
	Price float DEFAULT 0,
	Total float DEFAULT 0,
	TotalFinal float DEFAULT 0,
	TotalMats float DEFAULT 0,
	TotalNet float DEFAULT 0,
	Disc float DEFAULT 0,
	DiscCelsius float DEFAULT 0,
	Extra float DEFAULT 0,
	ExtraCelsius float DEFAULT 0,
	Tax float DEFAULT 0,
	TaxCelsius float DEFAULT 0,
	VAT float DEFAULT 0,
	VATCelsius float DEFAULT 0,
	VATInclusive float DEFAULT 0,
	VATExclusive float DEFAULT 0,
	VatGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	IndexOffer int DEFAULT 0,
	PayCash float DEFAULT 0,
	PayBank float DEFAULT 0,
	PayPoints float DEFAULT 0,
	StateBill int DEFAULT 0,
	Size nvarchar(50) DEFAULT '',
	Color nvarchar(50) DEFAULT '',
	Printer int DEFAULT 0,
	Notes nvarchar(1000) DEFAULT '',
	IsRecycleBin bit DEFAULT 0,
	DeviceSave int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table PosBonds (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	BondsPatternsGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Date datetime NULL,
	DateTime datetime NULL,
	Notes nvarchar(1000) DEFAULT '',
	NumberRegester nvarchar(50) DEFAULT '',
	AccountGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	ContraAccGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Debit float DEFAULT 0,
	Credit float DEFAULT 0,
	VAT float DEFAULT 0,
	VATInclusive float DEFAULT 0,
	VATExclusive float DEFAULT 0,
	VATCelsius float DEFAULT 0,
	CurrencyGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CurrencyVal float DEFAULT 0,
	TaxID int DEFAULT 0,
	ExportGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	EditorGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	IsExport bit DEFAULT 0,
	IsOffline bit DEFAULT 0,
	IsRecycleBin bit DEFAULT 0,
	DeviceSave int DEFAULT 0,
	DeviceID int DEFAULT 0,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table Bonds (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	BondsPatternsGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Date datetime NULL,
	DateTime datetime NULL,
	Notes nvarchar(1000) DEFAULT '',
	NumberRegester nvarchar(50) DEFAULT '',
	AccountGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	EntryGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CurrencyGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CurrencyVal float DEFAULT 0,
	EditorGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	IsImport bit DEFAULT 0,
	IsOffline bit DEFAULT 0,
	IsRecycleBin bit DEFAULT 0,
	DeviceSave int DEFAULT 0,
	DeviceID int DEFAULT 0,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table TransferPatterns (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0,
	PatternsInGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	PatternsOutGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	PatternsFromGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	PatternsToGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefStoreFromGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefStoreToGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefPrice int DEFAULT 0,
	DefBillAccFromGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefBillAccToGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefCashAccFromGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefCashAccToGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefBankAccFromGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefBankAccToGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefDiscAccFromGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefDiscAccToGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefExtraAccFromGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefExtraAccToGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefTaxAccFromGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefTaxAccToGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	IsChangeStores bit DEFAULT 0,
	IsShowSuppliers bit DEFAULT 0,
	IsAutoEntry bit DEFAULT 0,
	IsCustomer bit DEFAULT 0,
	IsNotes bit DEFAULT 0,
	IsPrice bit DEFAULT 0,
	IsUnity bit DEFAULT 0,
	IsVAT bit DEFAULT 0
)
GO
create table TransferOperation (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Date datetime NULL,
	DateTime datetime NULL,
	Notes nvarchar(1000) DEFAULT '',
	BillInGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	BillOutGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	TransferPatternsGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	RefGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DeviceSave int DEFAULT 0,
	DeviceID int DEFAULT 0,
	SecurityID int DEFAULT 0,
	IsOffline bit DEFAULT 0,
	IsRecycleBin bit DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table UserPower (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ParentGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	KeyName nvarchar(250) DEFAULT '',
	ViewID int DEFAULT 0,
	AddID int DEFAULT 0,
	ModifiedID int DEFAULT 0,
	DeleteID int DEFAULT 0,
	BrowseID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table Patients (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0,
	Phone nvarchar(50) DEFAULT '',
	Mobile nvarchar(50) DEFAULT '',
	Address nvarchar(250) DEFAULT '',
	Birthday datetime NULL,
	Gender int DEFAULT 0,
	BloodCode nvarchar(50) DEFAULT ''
)
GO
create table Appointments (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0,
	Date datetime NULL,
	StartTime datetime NULL,
	EndTime datetime NULL,
	State int DEFAULT 0,
	TypeGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	PatientGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Price float DEFAULT 0
)
GO
create table TypeApp (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0,
	Price float DEFAULT 0
)
GO
create table Reviews (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0,
	Date datetime NULL,
	PatientGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Price float DEFAULT 0,
	Malady nvarchar(1000) DEFAULT '',
	Treatment nvarchar(1000) DEFAULT '',
	Drug nvarchar(1000) DEFAULT ''
)
GO
create table SalarySystems (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0
)
GO
create table Shifts (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0,
	NumberHours float DEFAULT 0,
	IsSystem24Hours bit DEFAULT 0
)
GO
create table Jobs (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0
)
GO
create table HrParts (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0
)
GO
create table Employees (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0,
	FatherName nvarchar(250) DEFAULT '',
	MotherName nvarchar(250) DEFAULT '',
	Phone nvarchar(50) DEFAULT '',
	Mobile nvarchar(50) DEFAULT '',
	Email nvarchar(250) DEFAULT '',
	Address nvarchar(250) DEFAULT '',
	Birthday datetime NULL,
	DateRegister datetime NULL,
	DateStart datetime NULL,
	DateEnd datetime NULL,
	Gender int DEFAULT 0,
	FamilyStatus int DEFAULT 0,
	Driver nvarchar(50) DEFAULT '',
	BloodCode nvarchar(50) DEFAULT '',
	Expertise nvarchar(250) DEFAULT '',
	Education nvarchar(250) DEFAULT '',
	Barcode nvarchar(50) DEFAULT '',
	Salary float DEFAULT 0,
	SalarySystemGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	HrPartGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	ShiftGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	JobGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	AccountGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table Permanences (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0,
	EmployeeGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Date datetime NULL,
	DateTime datetime NULL,
	IsActive bit DEFAULT 0
)
GO
create table OrdersWeb (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table OrdersItemsWeb (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	ParentGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table PaymentsWeb (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table CurrencyBulletin (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CurrencyGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CurrencyVal float DEFAULT 0,
	Date datetime NULL
)
GO
create table UserStatus (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CardGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	TableID int DEFAULT 0,
	State int DEFAULT 0,
	Notes nvarchar(1000) DEFAULT ''
)
GO
create table Options (
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	KeyName nvarchar(250) DEFAULT '',
	Name nvarchar(4000) DEFAULT '',
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	SystemID nvarchar(50) DEFAULT '',
	Date datetime NULL
)
GO
create table UserAcc (
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	AccountGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table Network (
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	KeyName nvarchar(250) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	BranchGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	PrinterGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	PrintGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	ExtraGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	IsEnable bit DEFAULT 0,
	IsLatin bit DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table StoresInventory (
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	MaterialGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	StoreGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Qty float DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table StoresPos (
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	MaterialGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	StoreGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Qty float DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table LocationUser (
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Type int DEFAULT 0,
	Latitude nvarchar(50) DEFAULT '',
	Longitude nvarchar(50) DEFAULT '',
	BillGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table OffersForm (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0,
	BillOutGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table OffersFormItems (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	ParentGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table OffersFormWithout (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	ParentGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	MaterialGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table OffersFormSource (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	ParentGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	PatternGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	IsView bit DEFAULT 1
)
GO
create table Branchs (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0,
	TaxSystem int DEFAULT 0,
	Phone nvarchar(50) DEFAULT '',
	Mobile nvarchar(50) DEFAULT '',
	Address nvarchar(250) DEFAULT '',
	Latitude nvarchar(50) DEFAULT '',
	Longitude nvarchar(50) DEFAULT '',
	Email nvarchar(250) DEFAULT '',
	TaxNumber nvarchar(50) DEFAULT '',
	CommercialRegistry nvarchar(50) DEFAULT '',
	PrintInfo nvarchar(1000) DEFAULT '',
	VatNumber nvarchar(50) DEFAULT '',
	Country nvarchar(250) DEFAULT '',
	City nvarchar(250) DEFAULT '',
	District nvarchar(250) DEFAULT '',
	StreetName nvarchar(250) DEFAULT '',
	BuildingNo nvarchar(50) DEFAULT '',
	CompanyInfo nvarchar(1000) DEFAULT '',
	PrintLatinInfo nvarchar(1000) DEFAULT '',
	DialingCode nvarchar(50) DEFAULT '',
	WebUrl nvarchar(250) DEFAULT '',
	CompanyLatinInfo nvarchar(1000) DEFAULT '',
	ScreenGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Photo00GUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Photo01GUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Photo02GUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	StoreGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table AssemblePatterns (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0,
	Type int DEFAULT 0,
	PatternsInGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	PatternsOutGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DefPrice int DEFAULT 0,
	DefCostPrice int DEFAULT 0,
	IsPrice bit DEFAULT 0,
	IsUnity bit DEFAULT 0
)
GO
create table Fav (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	ButGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Name nvarchar(250) DEFAULT ''
)
GO
create table PriceBranch (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	BranchGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	MaterialGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	PriceID int DEFAULT 0,
	PriceUnit1 float DEFAULT 0,
	PriceUnit2 float DEFAULT 0,
	PriceUnit3 float DEFAULT 0,
	PriceUnit4 float DEFAULT 0,
	PriceUnit5 float DEFAULT 0
)
GO
create table Addy (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0,
	ParentGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	BranchGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table AssembleMaterial (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	ParentGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	MaterialGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Unity int DEFAULT 0,
	Qty float DEFAULT 0,
	IsFlexible bit DEFAULT 0,
	IsRequired bit DEFAULT 0
)
GO
create table Reservations (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table BillExtra (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	ParentGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table Subscriptions (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0
)
GO
create table SubscriptionBonds (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table SubscriptionBondItems (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	ParentGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table SubscriptionSystem (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0
)
GO
create table PosSeparate (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table AssembleOperation (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Date datetime NULL,
	DateTime datetime NULL,
	Notes nvarchar(1000) DEFAULT '',
	BillInGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	BillOutGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	AssemblePatternsGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	DeviceSave int DEFAULT 0,
	DeviceID int DEFAULT 0,
	SecurityID int DEFAULT 0,
	IsOffline bit DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table BarcodeMat (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	MaterialGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Barcode nvarchar(50) DEFAULT '',
	DefUnit int DEFAULT 0,
	Size nvarchar(50) DEFAULT '',
	Color nvarchar(50) DEFAULT ''
)
GO
create table Banknotes (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table CostItems (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	ParentGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CostGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Rate float DEFAULT 0
)
GO
create table BalanceReconciliation (
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	AccountGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Date datetime NULL,
	Debit float DEFAULT 0,
	Credit float DEFAULT 0,
	CostGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CurrencyGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CurrencyVal float DEFAULT 0,
	Notes nvarchar(1000) DEFAULT '',
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table RoleSystem (
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	DateTime datetime NULL,
	State int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table PaymentTerms (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	RefGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table ListOptions (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table Translation (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Name nvarchar(1000) DEFAULT '',
	Value nvarchar(1000) DEFAULT ''
)
GO
create table AccountItems (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	ParentGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	AccountGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Rate float DEFAULT 0
)
GO
create table PartItems (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	ParentGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table Property (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT '',
	Notes nvarchar(1000) DEFAULT '',
	IsView bit DEFAULT 1,
	SecurityID int DEFAULT 0,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Ord int DEFAULT 0,
	Color int DEFAULT 0
)
GO
create table PropertyItems (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	ParentGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Code nvarchar(50) DEFAULT '',
	Name nvarchar(250) DEFAULT '',
	LatinName nvarchar(250) DEFAULT ''
)
GO
create table InventoryStore (
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	MaterialGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	StoreGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CostGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Unity int DEFAULT 0,
	Qty float DEFAULT 0,
	Size nvarchar(50) DEFAULT '',
	Color nvarchar(50) DEFAULT '',
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table GroupItems (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	ParentGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table StoreItems (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	ParentGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
create table CallLog (
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	BranchGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Phone nvarchar(50) DEFAULT '',
	DateTime datetime NULL
)
GO
create table UserLog (
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	ActiveID int DEFAULT 0,
	DeviceID int DEFAULT 0,
	Type int DEFAULT 0,
	DateTime datetime NULL
)
GO
create table ActivationMovement (
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ID int DEFAULT 0,
	DateTime datetime NULL,
	Price float DEFAULT 0,
	PreviousBalance float DEFAULT 0,
	CurrentBalance float DEFAULT 0,
	PreviousBox float DEFAULT 0,
	CurrentBox float DEFAULT 0,
	Operation nvarchar(250) DEFAULT '',
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CustomerGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	PreviousActive nvarchar(250) DEFAULT '',
	CurrentActive nvarchar(250) DEFAULT '',
	AppID nvarchar(250) DEFAULT ''
)
GO
create table VisitsList (
	Number int DEFAULT 0,
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	ModifiedDate datetime DEFAULT GETDATE(),
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	CustomerGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	Date datetime NULL,
	Notes nvarchar(1000) DEFAULT '',
	Latitude nvarchar(50) DEFAULT '',
	Longitude nvarchar(50) DEFAULT '',
	IsConform bit DEFAULT 0
)
GO
create table Offline (
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	KeyName nvarchar(250) DEFAULT '',
	Name nvarchar(4000) DEFAULT '',
	UserGUID uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
	SystemID nvarchar(50) DEFAULT ''
)
GO
create table Files (
	Name nvarchar(250) DEFAULT '',
	Data image NULL
)
GO
create table Images (
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Data image NULL
)
GO
create table Attachments (
	GUID uniqueidentifier NOT NULL PRIMARY KEY,
	Data image NULL
)
GO
insert into Options (GUID, KeyName, Name, UserGUID, SystemID, Date) values ('CCEB8EB1-BF46-57B8-8586-9DB3F98A5CB8', 'Version', '', '00000000-0000-0000-0000-000000000000', '', GETDATE())
GO
insert into Options (GUID, KeyName, Name, UserGUID, SystemID, Date) values ('E96BC0FF-AAD6-5026-B6A9-EF27DAF47A9B', 'VersionCode', '2400000', '00000000-0000-0000-0000-000000000000', '', GETDATE())
GO
insert into Users (Number, GUID, Code, Name, LatinName, Password, IsAdmin, IsView, UserGUID, ModifiedDate) values (1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', '1', 'Admin', 'Admin', '', 1, 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into Currency (Number, GUID, Code, Name, LatinName, PartName, PartLatinName, Notes, CurrencyVal, PartPrecision, IsDef, IsView, UserGUID, ModifiedDate) values (1, '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', 'USD', 'US Dollar', 'US Dollar', 'Cent', 'Cent', '', 1, 100, 1, 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into Accounts (Number, GUID, Code, Name, LatinName, ParentGUID, FinalGUID, Type, TypeBalance, CurrencyGUID, CurrencyVal, IsView, UserGUID, ModifiedDate) values (1, '57CD48F6-B213-4717-A425-90068E56EFCD', '1', 'Balance sheet', 'Balance sheet', '00000000-0000-0000-0000-000000000000', '00000000-0000-0000-0000-000000000000', 2, 0, '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', 1, 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into Accounts (Number, GUID, Code, Name, LatinName, ParentGUID, FinalGUID, Type, TypeBalance, CurrencyGUID, CurrencyVal, IsView, UserGUID, ModifiedDate) values (2, 'ACA3EDF2-6F7E-4573-A308-ECA595338520', '2', 'Trading', 'Trading', '00000000-0000-0000-0000-000000000000', '00000000-0000-0000-0000-000000000000', 2, 0, '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', 1, 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into Accounts (Number, GUID, Code, Name, LatinName, ParentGUID, FinalGUID, Type, TypeBalance, CurrencyGUID, CurrencyVal, IsView, UserGUID, ModifiedDate) values (3, '318BF0B0-8266-4F6E-8C9D-D75E3F42C0B2', '3', 'Profit and loss', 'Profit and loss', '00000000-0000-0000-0000-000000000000', '00000000-0000-0000-0000-000000000000', 2, 0, '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', 1, 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into Accounts (Number, GUID, Code, Name, LatinName, ParentGUID, FinalGUID, Type, TypeBalance, CurrencyGUID, CurrencyVal, IsView, UserGUID, ModifiedDate) values (4, 'E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C', '4', 'Cash box', 'Cash box', '00000000-0000-0000-0000-000000000000', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 1, '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', 1, 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into Accounts (Number, GUID, Code, Name, LatinName, ParentGUID, FinalGUID, Type, TypeBalance, CurrencyGUID, CurrencyVal, IsView, UserGUID, ModifiedDate) values (5, '35FEBB40-3C8C-4128-B25F-57DA55DB125A', '5', 'Bank', 'Bank', '00000000-0000-0000-0000-000000000000', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 1, '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', 1, 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into Accounts (Number, GUID, Code, Name, LatinName, ParentGUID, FinalGUID, Type, TypeBalance, CurrencyGUID, CurrencyVal, IsView, UserGUID, ModifiedDate) values (6, 'EFBA0AFC-7FAC-43DA-8AEC-3A2FD1419C38', '6', 'Customers', 'Customers', '00000000-0000-0000-0000-000000000000', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 0, '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', 1, 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into Accounts (Number, GUID, Code, Name, LatinName, ParentGUID, FinalGUID, Type, TypeBalance, CurrencyGUID, CurrencyVal, IsView, UserGUID, ModifiedDate) values (7, '1A1C59D1-7CED-409A-87F6-FA7580CADADB', '7', 'Suppliers', 'Suppliers', '00000000-0000-0000-0000-000000000000', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 0, '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', 1, 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into Accounts (Number, GUID, Code, Name, LatinName, ParentGUID, FinalGUID, Type, TypeBalance, CurrencyGUID, CurrencyVal, IsView, UserGUID, ModifiedDate) values (8, 'EFBA7AFC-7FAC-47DA-8AEC-4A2FD5489C48', '8', 'Employees', 'Employees', '00000000-0000-0000-0000-000000000000', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 0, '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', 1, 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into Accounts (Number, GUID, Code, Name, LatinName, ParentGUID, FinalGUID, Type, TypeBalance, CurrencyGUID, CurrencyVal, IsView, UserGUID, ModifiedDate) values (9, 'F82E60AD-62EF-4069-9E28-9E576CCD9AC9', '9', 'Current liabilities', 'Current liabilities', '00000000-0000-0000-0000-000000000000', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 2, '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', 1, 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into Accounts (Number, GUID, Code, Name, LatinName, ParentGUID, FinalGUID, Type, TypeBalance, CurrencyGUID, CurrencyVal, IsView, UserGUID, ModifiedDate) values (10, '95124C29-8EF8-462B-8A56-5540646CA31F', '10', 'Closing inventory', 'Closing inventory', '00000000-0000-0000-0000-000000000000', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 1, '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', 1, 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into Accounts (Number, GUID, Code, Name, LatinName, ParentGUID, FinalGUID, Type, TypeBalance, CurrencyGUID, CurrencyVal, IsView, UserGUID, ModifiedDate) values (11, '7A6A6172-8912-405D-92A5-7059E5464F4F', '11', 'Opening inventory', 'Opening inventory', '00000000-0000-0000-0000-000000000000', 'ACA3EDF2-6F7E-4573-A308-ECA595338520', 1, 1, '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', 1, 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into Accounts (Number, GUID, Code, Name, LatinName, ParentGUID, FinalGUID, Type, TypeBalance, CurrencyGUID, CurrencyVal, IsView, UserGUID, ModifiedDate) values (12, '280C65EE-D462-45F1-A169-5F4AD3ED9210', '12', 'Closing stock', 'Closing stock', '00000000-0000-0000-0000-000000000000', 'ACA3EDF2-6F7E-4573-A308-ECA595338520', 1, 2, '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', 1, 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into Accounts (Number, GUID, Code, Name, LatinName, ParentGUID, FinalGUID, Type, TypeBalance, CurrencyGUID, CurrencyVal, IsView, UserGUID, ModifiedDate) values (13, '44EC1F91-5EA5-5161-8842-50311B2945B4', '13', 'Sales', 'Sales', '00000000-0000-0000-0000-000000000000', 'ACA3EDF2-6F7E-4573-A308-ECA595338520', 1, 2, '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', 1, 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into Accounts (Number, GUID, Code, Name, LatinName, ParentGUID, FinalGUID, Type, TypeBalance, CurrencyGUID, CurrencyVal, IsView, UserGUID, ModifiedDate) values (14, '5AE3809E-9D6C-5289-8E45-2EB436EB71B6', '14', 'Purchases', 'Purchases', '00000000-0000-0000-0000-000000000000', 'ACA3EDF2-6F7E-4573-A308-ECA595338520', 1, 1, '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', 1, 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into Accounts (Number, GUID, Code, Name, LatinName, ParentGUID, FinalGUID, Type, TypeBalance, CurrencyGUID, CurrencyVal, IsView, UserGUID, ModifiedDate) values (15, '6E61ACF0-7879-57C1-B196-00190FA77C00', '601', 'Cash customer', 'Cash customer', 'EFBA0AFC-7FAC-43DA-8AEC-3A2FD1419C38', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 0, '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', 1, 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into Accounts (Number, GUID, Code, Name, LatinName, ParentGUID, FinalGUID, Type, TypeBalance, CurrencyGUID, CurrencyVal, IsView, UserGUID, ModifiedDate) values (16, '66255366-51CB-5987-9C6A-1B5CE9E60449', '701', 'Cash supplier', 'Cash supplier', '1A1C59D1-7CED-409A-87F6-FA7580CADADB', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 0, '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', 1, 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into Customers (Number, GUID, Code, Name, LatinName, AccountGUID, IsView, IsViewPos, UserGUID, ModifiedDate) values (1, 'E7F21F09-86BA-4784-BE31-7E13BB6A9492', '1', 'Cash customer', 'Cash customer', '6E61ACF0-7879-57C1-B196-00190FA77C00', 1, 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into Customers (Number, GUID, Code, Name, LatinName, AccountGUID, IsView, UserGUID, ModifiedDate) values (2, 'E7F21F09-96BA-4784-BE91-9E13BB6A9499', '2', 'Cash supplier', 'Cash supplier', '66255366-51CB-5987-9C6A-1B5CE9E60449', 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into Stores (Number, GUID, Code, Name, LatinName, IsView, UserGUID, ModifiedDate) values (1, '8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2', '1', 'Main store', 'Main store', 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into Branchs (Number, GUID, Code, Name, LatinName, StoreGUID, IsView, UserGUID, ModifiedDate) values (1, '8A17E273-2DB1-44A6-BEB7-66318D4F9A39', '1', 'Main branch', 'Main branch', '8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2', 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into Printers (Number, GUID, Code, Name, LatinName, IsView, UserGUID, ModifiedDate) values (1, '8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2', '1', 'Main printer', 'Main printer', 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into Hosts (Number, GUID, Code, Name, LatinName, PosPatternsGUID, BranchGUID, IsView, UserGUID, ModifiedDate) values (1, '935FE445-F40F-4246-96A5-703A24198D81', '1', 'Cashier', 'Cashier', '8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2', '8A17E273-2DB1-44A6-BEB7-66318D4F9A39', 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into BillsPatterns (Number, GUID, Code, Name, LatinName, Type, BillType, IsInput, DefStoreGUID, DefCustGUID, DefCurrencyGUID, DefBillAccGUID, DefCashAccGUID, DefBankAccGUID, BranchGUID, IsView, Ord, UserGUID, IsAffectCostPrice, IsAffectLastPrice, ModifiedDate) values (1, '8DC7CE8C-5271-5CD9-B2DD-89FD4D713CF2', '1', 'Purchases', 'Purchases', 1, 0, 1, '8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2', 'E7F21F09-96BA-4784-BE91-9E13BB6A9499', '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', '5AE3809E-9D6C-5289-8E45-2EB436EB71B6', 'E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C', '35FEBB40-3C8C-4128-B25F-57DA55DB125A', '8A17E273-2DB1-44A6-BEB7-66318D4F9A39', 1, 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', 1, 1, GETDATE())
GO
insert into BillsPatterns (Number, GUID, Code, Name, LatinName, Type, BillType, IsInput, DefStoreGUID, DefCustGUID, DefCurrencyGUID, DefBillAccGUID, DefCashAccGUID, DefBankAccGUID, BranchGUID, IsView, Ord, UserGUID, IsAffectProfit, DefPrice, ModifiedDate) values (2, '8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2', '2', 'Sales', 'Sales', 1, 1, 0, '8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2', 'E7F21F09-86BA-4784-BE31-7E13BB6A9492', '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', '44EC1F91-5EA5-5161-8842-50311B2945B4', 'E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C', '35FEBB40-3C8C-4128-B25F-57DA55DB125A', '8A17E273-2DB1-44A6-BEB7-66318D4F9A39', 1, 2, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', 1, 0, GETDATE())
GO
insert into BillsPatterns (Number, GUID, Code, Name, LatinName, Type, BillType, IsInput, DefStoreGUID, DefCustGUID, DefCurrencyGUID, DefBillAccGUID, DefCashAccGUID, DefBankAccGUID, BranchGUID, IsView, Ord, UserGUID, IsAffectCostPrice, ModifiedDate) values (3, '8DC7CE8C-5275-5CD9-B2DD-89FD4D713CF2', '3', 'Opening inventory', 'Opening inventory', 2, 4, 1, '8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2', '00000000-0000-0000-0000-000000000000', '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', '7A6A6172-8912-405D-92A5-7059E5464F4F', 'E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C', '35FEBB40-3C8C-4128-B25F-57DA55DB125A', '8A17E273-2DB1-44A6-BEB7-66318D4F9A39', 1, 3, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', 1, GETDATE())
GO
insert into BillsPatterns (Number, GUID, Code, Name, LatinName, Type, BillType, IsInput, DefStoreGUID, DefCustGUID, DefCurrencyGUID, DefBillAccGUID, DefCashAccGUID, DefBankAccGUID, BranchGUID, IsView, Ord, UserGUID, ModifiedDate) values (4, '8DC7CE8C-5277-5CD9-B2DD-89FD4D713CF2', '4', 'Store input', 'Store input', 2, 4, 1, '8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2', '00000000-0000-0000-0000-000000000000', '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', '7A6A6172-8912-405D-92A5-7059E5464F4F', 'E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C', '35FEBB40-3C8C-4128-B25F-57DA55DB125A', '8A17E273-2DB1-44A6-BEB7-66318D4F9A39', 1, 4, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into BillsPatterns (Number, GUID, Code, Name, LatinName, Type, BillType, IsInput, DefStoreGUID, DefCustGUID, DefCurrencyGUID, DefBillAccGUID, DefCashAccGUID, DefBankAccGUID, BranchGUID, IsView, Ord, UserGUID, ModifiedDate) values (5, '8DC7CE8C-5278-5CD9-B2DD-89FD4D713CF2', '5', 'Store output', 'Store output', 2, 5, 0, '8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2', '00000000-0000-0000-0000-000000000000', '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', '7A6A6172-8912-405D-92A5-7059E5464F4F', 'E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C', '35FEBB40-3C8C-4128-B25F-57DA55DB125A', '8A17E273-2DB1-44A6-BEB7-66318D4F9A39', 1, 5, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into BillsPatterns (Number, GUID, Code, Name, LatinName, Type, BillType, IsInput, DefStoreGUID, DefCustGUID, DefCurrencyGUID, DefBillAccGUID, DefCashAccGUID, DefBankAccGUID, BranchGUID, IsView, Ord, UserGUID, ModifiedDate) values (6, '8DC7CE8C-5279-5CD9-B2DD-89FD4D713CF2', '6', 'Finished goods input', 'Finished goods input', 2, 4, 1, '8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2', '00000000-0000-0000-0000-000000000000', '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', '7A6A6172-8912-405D-92A5-7059E5464F4F', 'E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C', '35FEBB40-3C8C-4128-B25F-57DA55DB125A', '8A17E273-2DB1-44A6-BEB7-66318D4F9A39', 1, 6, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into BillsPatterns (Number, GUID, Code, Name, LatinName, Type, BillType, IsInput, DefStoreGUID, DefCustGUID, DefCurrencyGUID, DefBillAccGUID, DefCashAccGUID, DefBankAccGUID, BranchGUID, IsView, Ord, UserGUID, ModifiedDate) values (7, '8DC7CE8C-527A-5CD9-B2DD-89FD4D713CF2', '7', 'Raw materials output', 'Raw materials output', 2, 5, 0, '8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2', '00000000-0000-0000-0000-000000000000', '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', '7A6A6172-8912-405D-92A5-7059E5464F4F', 'E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C', '35FEBB40-3C8C-4128-B25F-57DA55DB125A', '8A17E273-2DB1-44A6-BEB7-66318D4F9A39', 1, 7, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into BillsPatterns (Number, GUID, Code, Name, LatinName, Type, BillType, IsInput, DefStoreGUID, DefCustGUID, DefCurrencyGUID, DefBillAccGUID, DefCashAccGUID, DefBankAccGUID, BranchGUID, IsView, Ord, UserGUID, ModifiedDate) values (8, '2DD5CE8C-6375-7CD2-B3DD-89FD4D713CF5', '8', 'Stock surplus', 'Stock surplus', 2, 4, 1, '8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2', '00000000-0000-0000-0000-000000000000', '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', '7A6A6172-8912-405D-92A5-7059E5464F4F', 'E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C', '35FEBB40-3C8C-4128-B25F-57DA55DB125A', '8A17E273-2DB1-44A6-BEB7-66318D4F9A39', 1, 8, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into BillsPatterns (Number, GUID, Code, Name, LatinName, Type, BillType, IsInput, DefStoreGUID, DefCustGUID, DefCurrencyGUID, DefBillAccGUID, DefCashAccGUID, DefBankAccGUID, BranchGUID, IsView, Ord, UserGUID, ModifiedDate) values (9, '3DD5CE8C-6376-7CD3-B4DD-89FD4D713CF6', '9', 'Stock shortage', 'Stock shortage', 2, 5, 0, '8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2', '00000000-0000-0000-0000-000000000000', '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', '7A6A6172-8912-405D-92A5-7059E5464F4F', 'E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C', '35FEBB40-3C8C-4128-B25F-57DA55DB125A', '8A17E273-2DB1-44A6-BEB7-66318D4F9A39', 1, 9, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into AssemblePatterns (Number, GUID, Code, Name, LatinName, Type, PatternsInGUID, PatternsOutGUID, IsView, Ord, UserGUID, ModifiedDate) values (1, '9DC8CE8C-9277-9CD9-B2DD-88FD4D813CF2', '1', 'Assembly', 'Assembly', 1, '8DC7CE8C-5279-5CD9-B2DD-89FD4D713CF2', '8DC7CE8C-527A-5CD9-B2DD-89FD4D713CF2', 1, 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into AssemblePatterns (Number, GUID, Code, Name, LatinName, Type, PatternsInGUID, PatternsOutGUID, IsView, Ord, UserGUID, ModifiedDate) values (2, '9DC8CE8C-9377-9CD9-B2DD-88FD3D813CF3', '2', 'Disassembly', 'Disassembly', 2, '8DC7CE8C-5277-5CD9-B2DD-89FD4D713CF2', '8DC7CE8C-5278-5CD9-B2DD-89FD4D713CF2', 1, 2, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into BondsPatterns (Number, GUID, Code, Name, LatinName, Type, DefAccGUID, DefCurrencyGUID, IsFieldCredit, IsFieldNotes, IsView, Ord, UserGUID, ModifiedDate) values (1, '8DD7CE8C-6271-6CD1-B2DD-89FD4D713CF2', '1', 'Receipt', 'Receipt', 1, 'E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C', '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', 1, 1, 1, 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into BondsPatterns (Number, GUID, Code, Name, LatinName, Type, DefAccGUID, DefCurrencyGUID, IsFieldDebit, IsFieldNotes, IsView, Ord, UserGUID, ModifiedDate) values (2, '8DD7CE8C-6272-6CD1-B2DD-89FD4D713CF2', '2', 'Payment', 'Payment', 1, 'E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C', '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', 1, 1, 1, 2, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into BondsPatterns (Number, GUID, Code, Name, LatinName, Type, DefCurrencyGUID, IsFieldAccount, IsFieldDebit, IsFieldCredit, IsFieldNotes, IsView, Ord, UserGUID, ModifiedDate) values (1, '8DD7CE8C-6299-6CD1-B2DD-99FD4D713CF2', '3', 'Opening entry', 'Opening entry', 0, '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', 1, 1, 1, 1, 1, 3, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
insert into PosPatterns (Number, GUID, Code, Name, LatinName, Type, TypeMerge, BillsPatternsGUID, StoreGUID, BranchGUID, DefCustGUID, DefCurrencyGUID, IsView, Ord, UserGUID, ModifiedDate) values (1, '8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2', '1', 'Point of sale', 'Point of sale', 0, 0, '8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2', '8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2', '8A17E273-2DB1-44A6-BEB7-66318D4F9A39', 'E7F21F09-86BA-4784-BE31-7E13BB6A9492', '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', 1, 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', GETDATE())
GO
