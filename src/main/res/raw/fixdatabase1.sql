update Bills set IsRecycleBin = 0 where IsRecycleBin is null
GO
update Pos set IsRecycleBin = 0 where IsRecycleBin is null
GO
update Bonds set IsRecycleBin = 0 where IsRecycleBin is null
GO
update PosBonds set IsRecycleBin = 0 where IsRecycleBin is null
GO
update EntryBonds set IsRecycleBin = 0 where IsRecycleBin is null
GO
update Bills set IsPosted = 0 where IsPosted is null
GO
update EntryBonds set IsPosted = 0 where IsPosted is null
GO
update Pos set IsExport = 0 where IsExport is null
GO
update PosBonds set IsExport = 0 where IsExport is null
GO
update Accounts set IsView = 1 where IsView is null
GO
update Customers set IsView = 1 where IsView is null
GO
update Materials set IsView = 1 where IsView is null
GO
update Groups set IsView = 1 where IsView is null
GO
update Parts set IsView = 1 where IsView is null
GO
update Stores set IsView = 1 where IsView is null
GO
update Users set IsView = 1 where IsView is null
GO
update Currency set IsView = 1 where IsView is null
GO
update Cost set IsView = 1 where IsView is null
GO
update Hosts set IsView = 1 where IsView is null
GO
update Tables set IsView = 1 where IsView is null
GO
update Notes set IsView = 1 where IsView is null
GO
update Taxes set IsView = 1 where IsView is null
GO
