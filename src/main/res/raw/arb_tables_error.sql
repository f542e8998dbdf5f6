create table MessageSystem (
	ID integer primary key autoincrement,
	Date datetime,
	Data varchar(4000),
	Notes varchar(4000),
	Version varchar(50)
)
GO
