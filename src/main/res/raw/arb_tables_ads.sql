create table Options (
	KeyName varchar(250),
	Name varchar(1000)
)
GO
create table Data (
	NameEn varchar(250),
	NameAr varchar(250),
	Package varchar(250),
	Color int,
	ImageName varchar(250),
	Image blob
)
GO
