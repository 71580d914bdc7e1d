-- The dictionary rows the example shows: group FRUIT (the list) and IS_SHOW (its dictText column).
DELETE FROM CFG_DICT_ITEM WHERE GROUPID IN ('FRUIT', 'IS_SHOW');
INSERT INTO CFG_DICT_ITEM (ITEMID, ITEMNAME, GROUPID, STATUS, IS_SHOW, CREATEDATE, SORTORDER) VALUES
('1', 'Shown', 'IS_SHOW', '1', '1', SYSDATE(), 1),
('0', 'Hidden', 'IS_SHOW', '1', '1', SYSDATE(), 2),
('APPLE', 'Apple', 'FRUIT', '1', '1', SYSDATE(), 1),
('BANANA', 'Banana', 'FRUIT', '1', '1', SYSDATE(), 2),
('CHERRY', 'Cherry', 'FRUIT', '1', '0', SYSDATE(), 3),
('DATE', 'Date', 'FRUIT', '1', '1', SYSDATE(), 4),
('FIG', 'Fig', 'FRUIT', '1', '1', SYSDATE(), 5),
('GRAPE', 'Grape', 'FRUIT', '1', '0', SYSDATE(), 6),
('KIWI', 'Kiwi', 'FRUIT', '1', '1', SYSDATE(), 7),
('LEMON', 'Lemon', 'FRUIT', '1', '1', SYSDATE(), 8),
('MANGO', 'Mango', 'FRUIT', '1', '0', SYSDATE(), 9),
('OLIVE', 'Olive', 'FRUIT', '1', '1', SYSDATE(), 10),
('PEAR', 'Pear', 'FRUIT', '1', '1', SYSDATE(), 11),
('PLUM', 'Plum', 'FRUIT', '1', '1', SYSDATE(), 12);
