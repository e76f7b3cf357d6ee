-- Tables of the HR sample
CREATE TABLE hr.departments (
    department_id   NUMBER(4) PRIMARY KEY,
    department_name VARCHAR2(30) NOT NULL
);

CREATE TABLE hr.employees (
    employee_id   NUMBER(6),
    last_name     VARCHAR2(25),
    salary        NUMBER(8,2),
    department_id NUMBER(4)
);

ALTER TABLE hr.employees ADD CONSTRAINT emp_dept_fk
    FOREIGN KEY (department_id) REFERENCES hr.departments (department_id);

CREATE VIEW hr.emp_details AS
    SELECT e.last_name, d.department_name
    FROM hr.employees e JOIN hr.departments d ON e.department_id = d.department_id;

CREATE INDEX hr.emp_name_ix ON hr.employees (last_name);

CREATE SEQUENCE hr.employees_seq START WITH 1;

INSERT INTO hr.departments VALUES (10, 'Administration');

SELECT last_name, salary FROM hr.employees WHERE salary > 1000;
