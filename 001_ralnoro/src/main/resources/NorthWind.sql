-- NorthWind sample database: the data source that jdbc:odbc:NorthWind opens.

CREATE TABLE Customers (
    CustomerID CHAR(5) PRIMARY KEY,
    CompanyName VARCHAR(40) NOT NULL,
    ContactName VARCHAR(30),
    City VARCHAR(15),
    Country VARCHAR(15),
    Phone VARCHAR(24)
);

CREATE TABLE Employees (
    EmployeeID INTEGER PRIMARY KEY,
    LastName VARCHAR(20) NOT NULL,
    FirstName VARCHAR(10) NOT NULL,
    Title VARCHAR(30),
    HireDate DATE,
    City VARCHAR(15),
    ReportsTo INTEGER REFERENCES Employees (EmployeeID)
);

CREATE TABLE Products (
    ProductID INTEGER PRIMARY KEY,
    ProductName VARCHAR(40) NOT NULL,
    Category VARCHAR(15),
    UnitPrice DECIMAL(10,2),
    UnitsInStock SMALLINT,
    Discontinued BOOLEAN DEFAULT FALSE
);

CREATE TABLE Orders (
    OrderID INTEGER PRIMARY KEY,
    CustomerID CHAR(5) REFERENCES Customers (CustomerID),
    EmployeeID INTEGER REFERENCES Employees (EmployeeID),
    OrderDate DATE,
    ShippedDate DATE,
    Freight DECIMAL(10,2),
    ShipCity VARCHAR(15),
    ShipCountry VARCHAR(15)
);

CREATE TABLE OrderDetails (
    OrderID INTEGER REFERENCES Orders (OrderID),
    ProductID INTEGER REFERENCES Products (ProductID),
    UnitPrice DECIMAL(10,2) NOT NULL,
    Quantity SMALLINT NOT NULL,
    Discount REAL DEFAULT 0,
    PRIMARY KEY (OrderID, ProductID)
);

INSERT INTO Customers VALUES
    ('ALPHA', 'Alpha Trading', 'Maria Olsen', 'Berlin', 'Germany', '030-0074321'),
    ('BRAVO', 'Bravo Foods', 'Ana Torres', 'Madrid', 'Spain', '91-555 22 82'),
    ('CEDAR', 'Cedar Market', 'John Harper', 'London', 'UK', '171-555-7788'),
    ('DELTA', 'Delta Provisions', 'Paul Henot', 'Lyon', 'France', '78.32.54.86'),
    ('EAGLE', 'Eagle Grocers', 'Lisa Brandt', 'Seattle', 'USA', '206-555-8257'),
    ('FJORD', 'Fjord Fisheries', 'Erik Lund', 'Oslo', 'Norway', '22 44 55 66'),
    ('GRAIN', 'Grain and Mill', 'Helen Ross', 'Boston', 'USA', '617-555-3267'),
    ('HARBR', 'Harbor Imports', 'Tom Wells', 'London', 'UK', '171-555-1212'),
    ('IVORY', 'Ivory Deli', 'Carla Bianchi', 'Torino', 'Italy', '011-4988260'),
    ('JUNIP', 'Juniper Stores', 'Yoshi Tanaka', 'Portland', 'USA', '503-555-6874'),
    ('KOALA', 'Koala Kitchen', 'Jane Moore', 'Melbourne', 'Australia', '03 9555 1234'),
    ('LOTUS', 'Lotus Tea House', 'Mei Chen', 'Vancouver', 'Canada', '604-555-3392');

INSERT INTO Employees VALUES
    (1, 'Fuller', 'Andrew', 'Vice President, Sales', DATE '1992-08-14', 'Tacoma', NULL),
    (2, 'Davolio', 'Nancy', 'Sales Representative', DATE '1992-05-01', 'Seattle', 1),
    (3, 'Leverling', 'Janet', 'Sales Representative', DATE '1992-04-01', 'Kirkland', 1),
    (4, 'Peacock', 'Margaret', 'Sales Representative', DATE '1993-05-03', 'Redmond', 1),
    (5, 'Buchanan', 'Steven', 'Sales Manager', DATE '1993-10-17', 'London', 1),
    (6, 'Suyama', 'Michael', 'Sales Representative', DATE '1993-10-17', 'London', 5),
    (7, 'King', 'Robert', 'Sales Representative', DATE '1994-01-02', 'London', 5),
    (8, 'Callahan', 'Laura', 'Inside Sales Coordinator', DATE '1994-03-05', 'Seattle', 1),
    (9, 'Dodsworth', 'Anne', 'Sales Representative', DATE '1994-11-15', 'London', 5),
    (10, 'Novak', 'Karl', 'Sales Representative', DATE '1995-02-20', 'Tacoma', 1),
    (11, 'Ortiz', 'Rosa', 'Sales Representative', DATE '1995-06-12', 'Seattle', 1),
    (12, 'Park', 'David', 'Sales Representative', DATE '1996-01-08', 'London', 5);

INSERT INTO Products VALUES
    (1, 'Chai', 'Beverages', 18.00, 39, FALSE),
    (2, 'Chang', 'Beverages', 19.00, 17, FALSE),
    (3, 'Aniseed Syrup', 'Condiments', 10.00, 13, FALSE),
    (4, 'Cajun Seasoning', 'Condiments', 22.00, 53, FALSE),
    (5, 'Gumbo Mix', 'Condiments', 21.35, 0, TRUE),
    (6, 'Boysenberry Spread', 'Condiments', 25.00, 120, FALSE),
    (7, 'Dried Pears', 'Produce', 30.00, 15, FALSE),
    (8, 'Cranberry Sauce', 'Condiments', 40.00, 6, FALSE),
    (9, 'Kobe Beef', 'Meat', 97.00, 29, TRUE),
    (10, 'Ikura', 'Seafood', 31.00, 31, FALSE),
    (11, 'Queso Cabrales', 'Dairy', 21.00, 22, FALSE),
    (12, 'Queso Manchego', 'Dairy', 38.00, 86, FALSE);

INSERT INTO Orders VALUES
    (10248, 'DELTA', 5, DATE '1996-07-04', DATE '1996-07-16', 32.38, 'Lyon', 'France'),
    (10249, 'ALPHA', 6, DATE '1996-07-05', DATE '1996-07-10', 11.61, 'Berlin', 'Germany'),
    (10250, 'HARBR', 4, DATE '1996-07-08', DATE '1996-07-12', 65.83, 'London', 'UK'),
    (10251, 'DELTA', 3, DATE '1996-07-08', DATE '1996-07-15', 41.34, 'Lyon', 'France'),
    (10252, 'EAGLE', 4, DATE '1996-07-09', DATE '1996-07-11', 51.30, 'Seattle', 'USA'),
    (10253, 'HARBR', 3, DATE '1996-07-10', DATE '1996-07-16', 58.17, 'London', 'UK'),
    (10254, 'BRAVO', 5, DATE '1996-07-11', DATE '1996-07-23', 22.98, 'Madrid', 'Spain'),
    (10255, 'FJORD', 9, DATE '1996-07-12', DATE '1996-07-15', 148.33, 'Oslo', 'Norway'),
    (10256, 'GRAIN', 3, DATE '1996-07-15', DATE '1996-07-17', 13.97, 'Boston', 'USA'),
    (10257, 'EAGLE', 4, DATE '1996-07-16', DATE '1996-07-22', 81.91, 'Seattle', 'USA'),
    (10258, 'IVORY', 1, DATE '1996-07-17', DATE '1996-07-23', 140.51, 'Torino', 'Italy'),
    (10259, 'CEDAR', 4, DATE '1996-07-18', NULL, 3.25, 'London', 'UK');

INSERT INTO OrderDetails VALUES
    (10248, 11, 21.00, 12, 0),
    (10248, 9, 97.00, 10, 0),
    (10249, 1, 18.00, 9, 0),
    (10249, 7, 30.00, 40, 0),
    (10250, 10, 31.00, 10, 0),
    (10250, 12, 38.00, 35, 0.15),
    (10251, 2, 19.00, 6, 0.05),
    (10252, 4, 22.00, 20, 0.05),
    (10253, 3, 10.00, 20, 0),
    (10254, 6, 25.00, 15, 0.15),
    (10255, 2, 19.00, 20, 0),
    (10256, 8, 40.00, 15, 0),
    (10257, 5, 21.35, 25, 0),
    (10258, 1, 18.00, 50, 0.2),
    (10259, 12, 38.00, 10, 0);
