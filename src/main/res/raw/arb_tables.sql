create table options (
	key varchar(250),
	Name varchar(4000)
)
GO
